/*
 * Shows the day video list in a vertical RecyclerView inside a pull-to-refresh scroll view, seeded
 * from MainActivity's day list. The list data, views, adapter and current fragment are static, so
 * the static search, category and refresh methods called from outside act on whichever fragment
 * last set current. Pull-to-refresh and category selection request one category's videos, and
 * getCategoryDataHandler replaces the list with the reply. Scrolling to the bottom requests the
 * next page, which the other handler appends. Both handlers end in showList, which rebuilds the
 * adapter. Saved state stores the list and category ids and restores them into the static fields.
 */
package com.velrato.newhome.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velrato.R;
import com.velrato.app.Utils;
import com.velrato.cart.view.CartActivity;
import com.velrato.home.view.MainActivity;
import com.velrato.model.VideoData;
import com.velrato.newhome.presenter.VideoDataAdapter;
import com.velrato.server.VelratoResponseHandler;
import com.velrato.views.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The fragment keeps views and itself in static fields; this annotation only silences the lint
 * check for that.
 */
@SuppressLint("StaticFieldLeak")
public class DayFragment extends Fragment implements View.OnClickListener {
    public static ArrayList<VideoData> videosArrayList = new ArrayList<>();
    private static ArrayList<VideoData> tempVideosArrayList;
    public static String currentParentCategoryId = "";
    public static String currentCategoryId = "";
    /**
     * Static methods reach the activity and resources through this field. It is set by newInstance
     * and again on every onResume.
     */
    static DayFragment current;

    private static RecyclerView videosRecycler;
    private static VideoDataAdapter videosRecyclerAdapter;
    private static RelativeLayout tvNoVideos;
    private static View noConnectivity;

    static LoadingProgressDialog loadingProgressDialog;
    private static SwipeRefreshLayout swipe;
    private NestedScrollView scrollView;

    public static Fragment newInstance() {
        current = new DayFragment();
        return current;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cart) {
            startActivity(new Intent(getActivity(), CartActivity.class));
        } else if (view.getId() == R.id.btn_refresh) {
            noConnectivity.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without MainActivity's day list, only the swipe and error views are looked up, and the
        // recycler and listeners are never set up. The static methods that use them therefore need
        // this first branch to have run.
        if (MainActivity.dayVideosArrayList != null) {
            // Copies the items into the fragment's own list instead of sharing MainActivity's, so
            // later clears and appends here leave the source list unchanged.
            videosArrayList.clear();
            videosArrayList.addAll(MainActivity.dayVideosArrayList);

            swipe = view.findViewById(R.id.swipeRefreshLayout);
            scrollView = view.findViewById(R.id.scrollView);
            tvNoVideos = view.findViewById(R.id.error_layout);
            noConnectivity = view.findViewById(R.id.no_connectivity_layout);

            Button refreshBtn = view.findViewById(R.id.btn_refresh);

            refreshBtn.setOnClickListener(this);

            swipe.setOnRefreshListener(() -> {
                // Without a network the spinner is stopped at once and no request is made.
                if (Utils.checkNetworkAndShowDialog(getActivity())) {
                    showRefreshing();
                    getCategoryData(currentParentCategoryId, currentCategoryId);
                } else {
                    hideRefreshing();
                }
            });

            tempVideosArrayList = new ArrayList<>();

            videosRecycler = view.findViewById(R.id.sponsored_recycler);
            videosRecyclerAdapter = new VideoDataAdapter(getActivity(), videosArrayList);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

            videosRecycler.setLayoutManager(linearLayoutManager);
            videosRecycler.setAdapter(videosRecyclerAdapter);
            videosRecycler.setNestedScrollingEnabled(false);

            showList();

            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                View lastChild = scrollView.getChildAt(scrollView.getChildCount() - 1);

                // The last child is the scrolled content, so diff is zero when the viewport's
                // bottom reaches the content's bottom. Example: content bottom 2400, height 800
                // and scrollY 1600 give 0 and load a page; at scrollY 1500 diff is 100 and nothing
                // loads.
                int diff = (lastChild.getBottom() - (scrollView.getHeight() + scrollView
                        .getScrollY()));

                if (diff == 0) {
                    // An empty next-page URL means no further page is requested.
                    if (!Utils.DAY_NEXT_PAGE_URL.equals("")) {
                        showProgress(getActivity());
                        getNextPageOfCategoryData();
                    }
                }
            });

            // The error layout starts visible; showList's delayed task swaps it for the list only
            // when the list is not empty.
            tvNoVideos.setVisibility(View.VISIBLE);
        } else {
            swipe = view.findViewById(R.id.swipeRefreshLayout);
            tvNoVideos = view.findViewById(R.id.error_layout);
            swipe.setVisibility(View.GONE);
            tvNoVideos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires onViewCreated to have run with data, since the temp list, recycler and current are
     * used directly. Titles and the query are lowercased before the contains check.
     */
    public static void doSearch(CharSequence data) {
        tempVideosArrayList.clear();

        if (videosArrayList == null) {
            videosArrayList = new ArrayList<>();
        }

        for (int i = 0; i < videosArrayList.size(); i++) {
            if (videosArrayList.get(i).getTitle().toLowerCase().contains(data.toString().toLowerCase())) {
                tempVideosArrayList.add(videosArrayList.get(i));
            }
        }

        // Builds a new adapter on the filtered copy, so the full list stays intact for the next
        // query. An empty query matches every title.
        videosRecyclerAdapter = new VideoDataAdapter(current.getActivity(), tempVideosArrayList);
        videosRecycler.setAdapter(videosRecyclerAdapter);
        videosRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * For a parent selection, the id is sent as the parent with an empty child, and the child
     * stays empty so a refresh loads the parent again. Otherwise the stored parent id is kept.
     */
    public static void getSelectedCategory(boolean isParent, String subCategoryId) {
        currentCategoryId = isParent ? "" : subCategoryId;
        showRefreshing();

        if (isParent)
            getCategoryData(subCategoryId, "");
        else
            getCategoryData(currentParentCategoryId, currentCategoryId);
    }

    /**
     * The reply arrives on getCategoryDataHandler, which replaces the list and rebuilds the
     * adapter.
     */
    private static void getCategoryData(String parentId, String categoryId) {
        VelratoResponseHandler.getInstance().getDayCategoryVideos(parentId, categoryId, current.getActivity(), getCategoryDataHandler);
    }

    private static void getNextPageOfCategoryData() {
        VelratoResponseHandler.getInstance().getNextPageVideos(Utils.DAY_NEXT_PAGE_URL, current.getActivity(), true, getNextPageCategoryDataHandler);
    }

    public static void showRefreshing() {
        if (swipe != null) {
            swipe.setRefreshing(true);
        }
    }

    public static void hideRefreshing() {
        if (swipe != null) {
            swipe.setRefreshing(false);
        }
    }

    /**
     * Each call creates a new dialog and drops the reference to the previous one, so hideProgress
     * dismisses only the most recent.
     */
    public static void showProgress(Context mContext) {
        loadingProgressDialog = new LoadingProgressDialog(mContext);
        loadingProgressDialog.showProgress();
    }

    public static void hideProgress() {
        if (loadingProgressDialog != null && loadingProgressDialog.isShowing())
            loadingProgressDialog.dismiss();
    }

    static Handler getCategoryDataHandler = new Handler(message -> {
        hideRefreshing();
        // Replaces the static reference rather than the contents, so adapters built on the old
        // list keep the old items. showList, called right after, builds a new adapter on this
        // list.
        videosArrayList = (ArrayList<VideoData>) message.getData().getSerializable("videos");
        showList();

        return true;
    });

    static Handler getNextPageCategoryDataHandler = new Handler(message -> {
        hideProgress();

        ArrayList<VideoData> nextPageVideos = (ArrayList<VideoData>) message.getData().getSerializable("videos");
        // Throws if the message carries no "videos" list. An empty page leaves the list and
        // adapter unchanged.
        if (Objects.requireNonNull(nextPageVideos).size() > 0) {
            // Appends the next page after the videos already listed.
            videosArrayList.addAll(nextPageVideos);
            showList();
        }

        return true;
    });

    public static void refreshList() {
        videosArrayList.clear();
        // Needs MainActivity's day list to be non-null.
        videosArrayList.addAll(MainActivity.dayVideosArrayList);
        showList();
        hideRefreshing();
    }

    private static void showList() {
        // Does nothing until the views are looked up, the list exists and a fragment is current.
        if (tvNoVideos != null && videosArrayList != null && current != null) {
            // The host activity is cast to MainActivity so the day and night tab titles can be
            // reset.
            if (current.getActivity() != null) {
                ((MainActivity) current.getActivity()).setTabTitles(current.getString(R.string.day_cap_text), current.getString(R.string.night_cap_text));
            }

            if (videosArrayList.isEmpty()) {
                // An empty list hides the whole swipe container, along with the list, and shows
                // the error layout.
                swipe.setVisibility(View.GONE);
                tvNoVideos.setVisibility(View.VISIBLE);
            } else {
                videosRecyclerAdapter = new VideoDataAdapter(current.getActivity(), videosArrayList);

                videosRecycler.setAdapter(videosRecyclerAdapter);
                videosRecyclerAdapter.notifyDataSetChanged();

                // After each non-empty rebuild, the list stays hidden behind the error layout for
                // two seconds.
                new Handler().postDelayed(() -> {
                    swipe.setVisibility(View.VISIBLE);
                    tvNoVideos.setVisibility(View.GONE);
                }, 2000);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        current = this;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog that is still open when the fragment is destroyed.
        hideProgress();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("videoList", videosArrayList);
        outState.putString("currentCategoryId", currentCategoryId);
        outState.putString("currentParentCategoryId", currentParentCategoryId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Puts the saved list and category ids back into the static fields, which every
            // instance of this fragment shares.
            videosArrayList = (ArrayList<VideoData>) savedInstanceState.getSerializable("videoList");
            currentCategoryId = savedInstanceState.getString("currentCategoryId");
            currentParentCategoryId = savedInstanceState.getString("currentParentCategoryId");
        }
    }
}
