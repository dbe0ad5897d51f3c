package com.velrato.newhome.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrato.R;
import com.velrato.app.Utils;
import com.velrato.model.VideoData;
import com.velrato.watchscreen.view.WatchScreenActivity;

import java.util.ArrayList;

/**
 * Lists videos at full screen width. Taps open WatchScreenActivity with the VideoData under
 * "videoData", but only when the item has a non-empty HLS URL.
 */
public class VideoDataAdapter extends RecyclerView.Adapter<VideoViewHolder> {

    private final ArrayList<VideoData> videoList;
    private Context mContext;

    public VideoDataAdapter(Context mContext, ArrayList<VideoData> videoArrayList) {
        this.mContext = mContext;
        this.videoList = videoArrayList;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Screen width is read once per created holder and becomes each item's width.
        int widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        return new VideoViewHolder(createView(parent, widthPixels));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder videoViewHolder, final int position) {
        bindDataVideo(videoList.get(position), videoViewHolder);

        // image onclick
        videoViewHolder.imageView.setOnClickListener(view -> {
            // Looks up the item by adapter position when tapped, so the tap follows list changes
            // made after binding. An item without media or with an empty HLS URL makes the tap do
            // nothing.
            if (videoList.get(videoViewHolder.getAdapterPosition()).getMedia() != null
                    && !videoList.get(videoViewHolder.getAdapterPosition()).getMedia().getHls().equals("")) {
                Intent intent = new Intent(mContext, WatchScreenActivity.class);
                intent.putExtra("videoData", videoList.get(videoViewHolder.getAdapterPosition()));
                mContext.startActivity(intent);
            }
        });
    }

    private void bindDataVideo(final VideoData data, VideoViewHolder holder) {
        holder.name.setText(Utils.capWords(data.getTitle()));

        holder.name.setOnClickListener(view -> {
            // The title and subtitle taps use the same media and empty-HLS guard as the image
            // tap, applied to the item captured at bind time.
            if (data.getMedia() != null && !data.getMedia().getHls().equals("")) {
                Intent intent = new Intent(mContext, WatchScreenActivity.class);
                intent.putExtra("videoData", data);
                mContext.startActivity(intent);
            }
        });
        holder.subTitle.setText(Utils.capWords(data.getSubTitle()));

        holder.subTitle.setOnClickListener(view -> {
            if (data.getMedia() != null && !data.getMedia().getHls().equals("")) {
                Intent intent = new Intent(mContext, WatchScreenActivity.class);
                intent.putExtra("videoData", data);
                mContext.startActivity(intent);
            }
        });

        // Points show the number of days until the campaign end date. When there is no end date,
        // the text is empty, as in a new holder.
        if (data.getCampaignEndDate() != null) {
            holder.points.setText(String.valueOf(Utils.getDateDiffDays(data.getCampaignEndDate())));
        } else {
            holder.points.setText("");
        }

        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // loadThumb is called on every bind, with an empty path when the item has no media.
        if (data.getMedia() != null) {
            Utils.loadThumb(mContext, data.getMedia().getThumbnail(), holder.imageView);
        } else {
            Utils.loadThumb(mContext, "", holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    private View createView(ViewGroup viewGroup, int widthPixels) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_videos_item, viewGroup, false);
        // Layout params exist because the view was inflated against the parent. Setting the width
        // here overrides the width in the layout.
        view.getLayoutParams().width = widthPixels;
        view.setTag(new VideoViewHolder(view));
        return view;
    }
}
