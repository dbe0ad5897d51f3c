/*
 * Shows the night tab's video list, kept in static fields so that static methods called from other
 * screens can reach the live fragment and its views through `current`. The list is first copied
 * from `MainActivity.dayVideosArrayList` in onCreateView. Category requests and next-page requests
 * go through `VelratoResponseHandler`, and their replies come back as Messages carrying a "videos"
 * list. Every path ends in showList, which swaps the empty panel against the list and sets a fresh
 * adapter. onCreateView must run before doSearch or the paging listener, since it binds the views
 * and creates the filter list.
 */
package com.velrato.newhome.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

@SuppressLint("StaticFieldLeak")
public class NightFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared by every instance and by all static callers; handlers and restore may replace the
     * reference, while onCreateView and refreshList refill it in place.
     */
    public static ArrayList<VideoData> videosArrayList = new ArrayList<>();
    private static RecyclerView videosRecycler;
    private static VideoDataAdapter videosRecyclerAdapter;
    private static SwipeRefreshLayout swipe;
    private static RelativeLayout videosListView;
    private static ArrayList<VideoData> tempVideosArrayList;
    private static RelativeLayout tvNoVideos;
    static LoadingProgressDialog loadingProgressDialog;
    public static String currentParentCategoryId = "";
    static String currentCategoryId = "";
    /**
     * The instance static methods use for getActivity and getString; set by newInstance and again
     * on each onResume.
     */
    static NightFragment current;
    /**
     * A category reply replaces the whole list with the received one; showList then builds a new
     * adapter over it.
     */
    static Handler getCategoryDataHandler = new Handler(message -> {
        hideRefreshing();
        videosArrayList = (ArrayList<VideoData>) message.getData().getSerializable("videos");
        showList();
        return true;
    });
    static Handler getNextPageCategoryDataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The dialog was opened by showProgress just before this request was sent.
            loadingProgressDialog.dismiss();
            ArrayList<VideoData> tempVideos = (ArrayList<VideoData>) message.getData().getSerializable("videos");
            // requireNonNull throws if the message carries no "videos" entry; an empty page leaves
            // the list and adapter untouched.
            if (Objects.requireNonNull(tempVideos).size() > 0) {
                // Appends the next page after the videos already listed.
                videosArrayList.addAll(tempVideos);
                showList();
            }
            return true;
        }
    });
    private static View noConnectivity;
    private NestedScrollView scrollView;

    /**
     * Records the new instance in `current` so static methods work before the first onResume.
     */
    public static Fragment newInstance() {
        current = new NightFragment();
        return current;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cart) {
            startActivity(new Intent(getActivity(), CartActivity.class));
        } else if (v.getId() == R.id.btn_refresh) {
            // The refresh button only hides the no-connectivity panel; it starts no request.
            noConnectivity.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_home, container, false);
        // Views are bound only when MainActivity.dayVideosArrayList exists; without it only the two
        // panels are, to show the no-videos one. The list is cleared and refilled rather than
        // reassigned, so the adapter keeps the same object.
        if (MainActivity.dayVideosArrayList != null) {
            videosArrayList.clear();
            videosArrayList.addAll(MainActivity.dayVideosArrayList);
            swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
            tvNoVideos = (RelativeLayout) rootView.findViewById(R.id.error_layout);
            videosListView = (RelativeLayout) rootView.findViewById(R.id.videos_layout);
            noConnectivity = rootView.findViewById(R.id.no_connectivity_layout);
            Button btnRefresh = (Button) rootView.findViewById(R.id.btn_refresh);
            btnRefresh.setOnClickListener(this);
            // Pull-to-refresh reloads the stored parent and child category; when the network check
            // fails, the spinner is stopped at once.
            swipe.setOnRefreshListener(() -> {
                if (Utils.checkNetworkAndShowDialog(getActivity())) {
                    showRefreshing();
                    getCategoryData(currentParentCategoryId, currentCategoryId);
                } else {
                    hideRefreshing();
                }
            });
            tempVideosArrayList = new ArrayList<>();
            videosRecycler = rootView.findViewById(R.id.sponsored_recycler);
            videosRecyclerAdapter = new VideoDataAdapter(getActivity(), videosArrayList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            videosRecycler.setLayoutManager(layoutManager);
            videosRecycler.setAdapter(videosRecyclerAdapter);
            videosRecycler.setNestedScrollingEnabled(false);
            showList();
            // Paging fires only when the last child's bottom lines up exactly with the visible
            // bottom. For example, bottom 2400, height 1000 and scrollY 1400 give diff 0.
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                View lastChild = scrollView.getChildAt(scrollView.getChildCount() - 1);
                int diff = (lastChild.getBottom() - (scrollView.getHeight() + scrollView
                        .getScrollY()));

                if (diff == 0) {
                    // An empty next-page URL means there are no more pages, so no dialog or
                    // request is started.
                    if (!Utils.NIGHT_NEXT_PAGE_URL.equals("")) {
                        // Reached the bottom: load the next page
                        NightFragment.showProgress(getActivity());
                        getNextPageOfCategoryData();
                    }
                }
            });
        } else {
            tvNoVideos = (RelativeLayout) rootView.findViewById(R.id.error_layout);
            videosListView = (RelativeLayout) rootView.findViewById(R.id.videos_layout);
            videosListView.setVisibility(View.GONE);
            tvNoVideos.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Requires onCreateView's data branch to have run, since it creates tempVideosArrayList and
     * videosRecycler. Titles are lowercased before the contains test, so a query of "rain" matches
     * "Rain Walk". The recycler gets an adapter over the filtered copy; the next showList puts the
     * full list back.
     */
    public static void doSearch(CharSequence charSequence) {
        tempVideosArrayList.clear();
        if (videosArrayList == null)
            videosArrayList = new ArrayList<>();
        for (int i = 0; i < videosArrayList.size(); i++) {
            if (videosArrayList.get(i).getTitle().toLowerCase().contains(charSequence)) {
                tempVideosArrayList.add(videosArrayList.get(i));
            }
        }
        videosRecyclerAdapter = new VideoDataAdapter(current.getActivity(), tempVideosArrayList);
        videosRecycler.setAdapter(videosRecyclerAdapter);
        videosRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * A parent is stored as currentParentCategoryId with an empty currentCategoryId, so a refresh
     * loads the parent again. A child is loaded under the stored parent.
     */
    public static void getSelectedCategory(boolean isParent, String categId) {
        if (isParent)
            currentParentCategoryId = categId;
        NightFragment.currentCategoryId = isParent ? "" : categId;
        showRefreshing();
        if (isParent)
            getCategoryData(categId, "");
        else
            getCategoryData(currentParentCategoryId, categId);
    }

    private static void getCategoryData(String parentCategoryId, String categoryId) {
        // The reply goes to getCategoryDataHandler, which replaces rather than extends the list.
        VelratoResponseHandler.getInstance().getNightCategoryVideos(parentCategoryId, categoryId, current.getActivity(), getCategoryDataHandler);
    }

    private static void getNextPageOfCategoryData() {
        // Uses the stored next-page URL; the reply is appended by getNextPageCategoryDataHandler.
        VelratoResponseHandler.getInstance().getNextPageVideos(Utils.NIGHT_NEXT_PAGE_URL, current.getActivity(), false, getNextPageCategoryDataHandler);
    }

    /**
     * swipe is null until onCreateView binds it, or when no day list existed; the call then does
     * nothing.
     */
    public static void showRefreshing() {
        if (swipe != null)
            swipe.setRefreshing(true);
    }

    public static void hideRefreshing() {
        if (swipe != null)
            swipe.setRefreshing(false);
    }

    /**
     * Each call creates a new dialog and overwrites the reference, so hideProgress can only
     * dismiss the latest one.
     */
    public static void showProgress(Context context) {
        loadingProgressDialog = new LoadingProgressDialog(context);
        loadingProgressDialog.showProgress();
    }

    public static void hideProgress() {
        if (loadingProgressDialog != null) {
            if (loadingProgressDialog.isShowing())
                loadingProgressDialog.dismiss();
        }
    }

    /**
     * Restores the day list copied from MainActivity and stops the pull-to-refresh spinner.
     */
    public static void refreshList() {
        videosArrayList.clear();
        videosArrayList.addAll(MainActivity.dayVideosArrayList);
        showList();
        hideRefreshing();
    }

    public static void showList() {
        // tvNoVideos is set only once onCreateView has run, so earlier calls do nothing.
        if (tvNoVideos != null && videosArrayList != null && current != null) {
            if (current.getActivity() != null)
                ((MainActivity) current.getActivity()).setTabTitles(current.getString(R.string.day_cap_text), current.getString(R.string.night_cap_text));
            if (videosArrayList.isEmpty()) {
                videosListView.setVisibility(View.GONE);
                tvNoVideos.setVisibility(View.VISIBLE);
            } else {
                if (tvNoVideos != null) {
                    videosListView.setVisibility(View.VISIBLE);
                    tvNoVideos.setVisibility(View.GONE);
                    // A new adapter is set on each update instead of notifying the old one,
                    // because handlers may have replaced the list reference.
                    videosRecyclerAdapter = new VideoDataAdapter(current.getActivity(), videosArrayList);
                    videosRecycler.setAdapter(videosRecyclerAdapter);
                    videosRecyclerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any paging dialog still showing when the fragment is destroyed.
        hideProgress();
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the list and the child category id go into the bundle; currentParentCategoryId
        // keeps whatever static value it holds.
        outState.putSerializable("videoList", videosArrayList);
        outState.putString("currentCategoryId", currentCategoryId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs after onCreateView has already bound the views, so the restored list is shown
            // only at the next showList.
            videosArrayList = (ArrayList<VideoData>) savedInstanceState.getSerializable("videoList");
            currentCategoryId = savedInstanceState.getString("currentCategoryId");
        }
    }
}
