/*
 * Shows the menu list inside a scroll view and swaps it for a no-connectivity layout based on a
 * network check made when the view is created. The refresh button reruns the check and reveals the
 * list only if online. newInstance keeps one fragment in a static field, and a progress dialog
 * sits in another static field shared by showProgress, hideProgress and onDestroy. Clicks on the
 * support and refund status views only hide that dialog.
 */
package com.velrato.menu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velrato.R;
import com.velrato.app.Utils;
import com.velrato.menu.presenter.MenuRecyclerAdapter;
import com.velrato.views.LoadingProgressDialog;

import java.util.Objects;

@SuppressLint("StaticFieldLeak")
public class MenuListingFragment extends Fragment implements View.OnClickListener {


    /**
     * Filled on the first newInstance call and returned unchanged on every later call.
     */
    static MenuListingFragment current;
    /**
     * Static, so each showProgress call replaces the previous reference without dismissing the
     * older dialog.
     */
    static LoadingProgressDialog loadingProgressDialog;
    private NestedScrollView nestedScrollView;
    private View noConnectivity;

    public static Fragment newInstance() {
        if (current == null) {
            current = new MenuListingFragment();
        }
        return current;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_main, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * A fresh adapter is made on every view creation, so the logout row reflects the login state
     * at that moment.
     */
    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.myList);
        nestedScrollView = view.findViewById(R.id.main_layout);
        noConnectivity = view.findViewById(R.id.no_connectivity_layout);
        Button btnRefresh = view.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
        MenuRecyclerAdapter menuRecyclerAdapter = new MenuRecyclerAdapter(getActivity());

        // requireNonNull throws NullPointerException if the fragment is not attached to an
        // activity.
        if (!Utils.checkNetConnection(Objects.requireNonNull(getActivity()))) {
            noConnectivity.setVisibility(View.VISIBLE);
            nestedScrollView.setVisibility(View.GONE);
        } else {
            noConnectivity.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.VISIBLE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(menuRecyclerAdapter);
        // With nested scrolling off, the outer NestedScrollView scrolls the list together with the
        // surrounding views.
        recyclerView.setNestedScrollingEnabled(false);
        view.findViewById(R.id.refund_status).setOnClickListener(this);
        view.findViewById(R.id.support).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.support) {
            hideProgress();
        } else if (view.getId() == R.id.refund_status) {
            hideProgress();
        } else if (view.getId() == R.id.btn_refresh && Utils.checkNetConnection(Objects.requireNonNull(getActivity()))) {
            noConnectivity.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    public static void showProgress(Context context) {
        // Creates a new dialog on each call, bound to the given context.
        loadingProgressDialog = new LoadingProgressDialog(context);
        loadingProgressDialog.showProgress();
    }

    public static void hideProgress() {
        // The null and isShowing checks make this a no-op before any showProgress or after the
        // dialog is dismissed.
        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            loadingProgressDialog.dismiss();
        }
    }

    /**
     * Same checks as hideProgress, run from onDestroy so the dialog does not outlive the fragment.
     */
    private void dismissProgressDialog() {
        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            loadingProgressDialog.dismiss();
        }
    }
}
