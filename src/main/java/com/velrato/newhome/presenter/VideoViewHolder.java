/*
 * Looks up the image, title, subtitle, points and progress views of one inflated item once, so
 * adapters bind into fields instead of searching the view on every bind.
 */
package com.velrato.newhome.presenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrato.R;

/**
 * Holder shared by the series and video adapters for home_videos_item.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    /**
     * subTitle is bound to the view whose id is category.
     */
    TextView name, subTitle, points;
    public ProgressBar progressBar;
    RelativeLayout pointsLayout;

    VideoViewHolder(View parent) {
        super(parent);
        initViews(itemView, this);
    }

    private void initViews(View parent, VideoViewHolder holder) {
        holder.imageView = parent.findViewById(R.id.multimedia_image);
        holder.name = parent.findViewById(R.id.name);
        holder.points = parent.findViewById(R.id.points);
        holder.subTitle = parent.findViewById(R.id.category);
        // The only public field, so it is the one view that code outside this package can reach.
        holder.progressBar = parent.findViewById(R.id.progressBar);
        holder.pointsLayout = parent.findViewById(R.id.points_layout);
    }
}
