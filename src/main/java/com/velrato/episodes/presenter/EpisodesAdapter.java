/*
 * Binds a list of Episode objects to rows of the episode_item layout, each showing a
 * season.episode label, a title and an HTML description that expands and collapses on tap. Tapping
 * a row starts WatchScreenActivity with the episode's video id and its list position. The adapter
 * keeps the list it is given and reads it on every bind and click, so it shares that list with its
 * caller.
 */
package com.velrato.episodes.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.model.Episode;
import com.velrato.watchscreen.view.WatchScreenActivity;

import java.util.List;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.EpisodeItemViewHolder> {

    /**
     * Held by reference, so getItemCount and every bind see whatever the caller's list holds at
     * that moment.
     */
    private List<Episode> episodes;
    private Context context;

    public EpisodesAdapter(Context context, List<Episode> episodes) {
        this.context = context;
        this.episodes = episodes;
    }

    @NonNull
    @Override
    public EpisodeItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_item, parent, false);
        return new EpisodeItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final EpisodeItemViewHolder holder, final int position) {
        // Both numbers must be integer text, since parseInt throws NumberFormatException
        // otherwise. Parsing drops leading zeros, so season "01" and episode "07" give the label
        // "1.7".
        String episodeNumber = Integer.parseInt(episodes.get(position).getSeasonNumber()) + "." + Integer.parseInt(episodes.get(position).getEpisodeNumber());
        holder.lblEpisodeNumber.setText(episodeNumber);
        //Making text size 40sp if both season number and episode number are double digit.
        if (Integer.parseInt(episodes.get(position).getSeasonNumber()) >= 10 && Integer.parseInt(episodes.get(position).getEpisodeNumber()) >= 10) {
            // Example: "1.12" keeps 48sp because its season is below 10, while "10.12" drops to
            // 40sp. Both branches set a size because a reused holder would otherwise keep the
            // previous row's size.
            holder.lblEpisodeNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        } else {
            holder.lblEpisodeNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        }
        // String.valueOf renders a null subtitle as the text null instead of throwing.
        holder.lblEpisodeTitle.setText(String.valueOf(episodes.get(position).getSubTitle()));
        // Null and "" both clear the text. Holders are reused, so the else branch stops an older
        // row's description from showing, and the description starts collapsed.
        holder.lblEpisodeDescription.setMaxLines(4);
        holder.isDescriptionClicked = false;
        if (episodes.get(position).getDescription() != null && !episodes.get(position).getDescription().equals("")) {
            holder.lblEpisodeDescription.setText(Html.fromHtml(episodes.get(position).getDescription()));
            holder.lblEpisodeDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag lives on the holder, so the expanded state follows the view, and
                    // each bind above resets it to collapsed.
                    if (holder.isDescriptionClicked) {
                        ((TextView) view).setMaxLines(4);
                        holder.isDescriptionClicked = false;
                    } else {
                        ((TextView) view).setMaxLines(Integer.MAX_VALUE);
                        holder.isDescriptionClicked = true;
                    }
                }
            });
        } else {
            holder.lblEpisodeDescription.setText("");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is read when the row is clicked, not captured at bind time, so a
                // row that has moved since binding still opens the episode now at its place.
                Intent intent = new Intent(context, WatchScreenActivity.class);
                intent.putExtra("videoId", episodes.get(holder.getAdapterPosition()).getVideoId());
                // The episode's place in the list, from which the watch screen's next and back step.
                intent.putExtra("nextValue", holder.getAdapterPosition());
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    class EpisodeItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView lblEpisodeNumber;
        private final TextView lblEpisodeTitle;
        private final TextView lblEpisodeDescription;
        /**
         * True while the description shows all its lines; false means it is capped at four.
         */
        private boolean isDescriptionClicked;

        EpisodeItemViewHolder(View view) {
            super(view);
            lblEpisodeNumber = view.findViewById(R.id.lblEpisodeNumber);
            lblEpisodeTitle = view.findViewById(R.id.lblEpisodeTitle);
            lblEpisodeDescription = view.findViewById(R.id.lblEpisodeDesc);
            isDescriptionClicked = false;
        }
    }
}
