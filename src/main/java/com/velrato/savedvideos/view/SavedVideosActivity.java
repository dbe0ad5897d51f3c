/*
 * Displays the user's saved videos. onCreate binds the views and shows a spinner, then requests
 * the list from `VelratoResponseHandler`. The reply arrives through `savedVideosHandler`, which
 * stores the list and calls showList to pick between the recycler and the empty-state text. Paging
 * counters and the list are carried across recreation through the instance-state bundle.
 */
package com.velrato.savedvideos.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.model.VideoData;
import com.velrato.newhome.presenter.VideoDataAdapter;
import com.velrato.server.VelratoResponseHandler;

import java.util.ArrayList;

public class SavedVideosActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView videosRecycler;
    VideoDataAdapter videosRecyclerAdapter;
    Activity context;
    int totalDataCount;
    TextView noEpisode;
    View loadingProgress;
    private ArrayList<VideoData> videoList;
    private int currentPage = 1;
    private int lastPage;
    /**
     * Hides the spinner and replaces the list with the received one; a missing "videos" entry
     * leaves it null, which showList turns into an empty list.
     */
    Handler savedVideosHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            loadingProgress.setVisibility(View.GONE);
            videoList = (ArrayList<VideoData>) msg.getData().getSerializable("videos");
            showList();
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mylist_detail_page);
        context = this;
        initViews();
    }

    private void initViews() {
        loadingProgress = findViewById(R.id.progressDialog);

        videosRecycler = findViewById(R.id.videos_list);
        noEpisode = findViewById(R.id.no_episode_text);
        // Guarantees the first adapter gets a non-null list while the request is pending.
        if (videoList == null)
            videoList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        videosRecycler.setLayoutManager(layoutManager);
        videosRecyclerAdapter = new VideoDataAdapter(this, videoList);
        videosRecycler.setAdapter(videosRecyclerAdapter);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.saved_title));
        // The spinner stays visible until savedVideosHandler receives the reply.
        loadingProgress.setVisibility(View.VISIBLE);
        getVideos();
    }


    private void getVideos() {
        VelratoResponseHandler.getInstance().getSavedVideos(this, savedVideosHandler);
    }

    private void showList() {
        // noEpisode is bound in initViews, so this check only skips calls made before onCreate has
        // finished.
        if (noEpisode != null) {
            if (videoList == null) {
                videoList = new ArrayList<>();
            }
            if (videoList.isEmpty()) {
                videosRecycler.setVisibility(View.GONE);
                noEpisode.setVisibility(View.VISIBLE);
            } else {
                videosRecycler.setVisibility(View.VISIBLE);
                noEpisode.setVisibility(View.GONE);
                // A fresh adapter is set because the handler replaced the list object the old
                // adapter held.
                videosRecyclerAdapter = new VideoDataAdapter(this, videoList);
                videosRecycler.setAdapter(videosRecyclerAdapter);
                videosRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // System back finishes with any shared-element return transition, while the toolbar back
        // icon calls finish() directly.
        supportFinishAfterTransition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("videoList", videoList);
        outState.putInt("currentPage", currentPage);
        outState.putInt("lastPage", lastPage);
        outState.putInt("totalDataCount", totalDataCount);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            videoList = (ArrayList<VideoData>) savedInstanceState.getSerializable("videoList");
            currentPage = savedInstanceState.getInt("currentPage");
            lastPage = savedInstanceState.getInt("lastPage");
            totalDataCount = savedInstanceState.getInt("totalDataCount");
        }
    }
}
