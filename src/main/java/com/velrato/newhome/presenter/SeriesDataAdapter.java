/*
 * Binds a list of series to the home_videos_item layout and opens EpisodesActivity for the tapped
 * series, passing it as the "seriesData" extra. Taps on the image or the whole row look the series
 * up by adapter position at tap time. The title tap uses the series captured at bind time and only
 * acts when its id is not the empty string. Binding hides the subtitle, shows a days-left count
 * when the series has a campaign end date, and loads the series image as the thumbnail.
 */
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
import com.velrato.episodes.view.EpisodesActivity;
import com.velrato.model.Series;

import java.util.ArrayList;

public class SeriesDataAdapter extends RecyclerView.Adapter<VideoViewHolder> {

    private final ArrayList<Series> seriesList;
    private Context mContext;

    public SeriesDataAdapter(Context mContext, ArrayList<Series> seriesArrayList) {
        this.mContext = mContext;
        this.seriesList = seriesArrayList;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder(createView(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder videoViewHolder, final int position) {
        bindDataVideo(seriesList.get(position), videoViewHolder);

        // image onclick
        videoViewHolder.imageView.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, EpisodesActivity.class);
            intent.putExtra("seriesData", seriesList.get(videoViewHolder.getAdapterPosition()));
            mContext.startActivity(intent);
        });

        videoViewHolder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, EpisodesActivity.class);
            intent.putExtra("seriesData", seriesList.get(videoViewHolder.getAdapterPosition()));
            mContext.startActivity(intent);
        });
    }

    /**
     * Holders are recycled across series, so the title listener set here replaces the one from the
     * previous bind.
     */
    private void bindDataVideo(final Series data, VideoViewHolder holder) {
        holder.name.setText(Utils.capWords(data.getTitle()));

        holder.name.setOnClickListener(view -> {
            if (!data.getId().equals("")) {
                Intent intent = new Intent(mContext, EpisodesActivity.class);
                intent.putExtra("seriesData", data);
                mContext.startActivity(intent);
            }
        });

        // Hidden on every bind, so no series in this list shows a subtitle line.
        holder.subTitle.setVisibility(View.GONE);

        // Visibility is set in both branches so a recycled holder does not keep the points layout
        // of the series it showed before.
        if (data.getCampaignEndDate() != null) {
            holder.pointsLayout.setVisibility(View.VISIBLE);
            holder.points.setText(String.valueOf(Utils.getDateDiffDays(data.getCampaignEndDate())));
        } else {
            holder.pointsLayout.setVisibility(View.GONE);
        }

        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        Utils.loadThumb(mContext, data.getImage(), holder.imageView);
    }

    @Override
    public int getItemCount() {
        return seriesList.size();
    }

    /**
     * The holder stored as the tag is a separate instance from the one onCreateViewHolder wraps
     * around the same view.
     */
    private View createView(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_videos_item, viewGroup, false);
        view.setTag(new VideoViewHolder(view));
        return view;
    }
}
