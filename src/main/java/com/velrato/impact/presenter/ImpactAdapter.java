/*
 * Shows a list of video items as cards with a thumbnail, a currency-prefixed amount and a
 * description, and raises the card the user taps. A tap passes that item to the
 * ImpactVideoSelected callback, stores the row in rowIndex and videoPosition, and rebinds every
 * row. onBindViewHolder then gives the matching card the higher elevation. resetValues clears both
 * marks so the host can start a fresh selection.
 */
package com.velrato.impact.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.model.VideoData;

import java.util.ArrayList;

/**
 * This class used to display Impact videos list
 */
public class ImpactAdapter extends RecyclerView.Adapter<ImpactAdapter.ImpactVideoHolder> {
    /**
     * The caller's list is stored by reference and read on every bind and count, so the caller
     * must call a notify method after changing it.
     */
    private final ArrayList<VideoData> impactVideoList;
    private Activity context;
    /**
     * -1 matches no adapter position, so no card is raised through rowIndex until the first tap.
     */
    private int rowIndex = -1;
    /**
     * Starts at 0, so row 0 is drawn raised before any tap and again after resetValues.
     */
    private int videoPosition;
    private ImpactVideoSelected impactVideoSelected;

    public ImpactAdapter(Activity context, ArrayList<VideoData> impactVideoList, ImpactVideoSelected impactVideoSelected) {
        this.context = context;
        this.impactVideoList = impactVideoList;
        this.impactVideoSelected = impactVideoSelected;
    }

    @NonNull
    @Override
    public ImpactVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.causes_item,
                parent, false);
        return new ImpactVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImpactVideoHolder impactVideoHolder, int position) {
        Utils.loadThumb(context, impactVideoList.get(position).getMedia().getThumbnail(), impactVideoHolder.imageView);
        // The prefix is the stored currency_symbol preference, or the dollar string resource when
        // none is stored, followed by the amount as formatted by Utils.formatFigure.
        String amountText = AppController.getStringPreference("currency_symbol", context.getString(R.string.dollar)) + Utils.formatFigure(impactVideoList.get(position).getOrganization().getAmount());
        impactVideoHolder.amount.setText(amountText);
        impactVideoHolder.description.setText(impactVideoList.get(position).getOrganization().getDescription());
        // The listener is set again on every bind, so a recycled holder never keeps the previous
        // row's handler.
        impactVideoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at click time rather than the bound position, since
                // a recycled holder may now show a different row. A tap before the rows are laid
                // out again after a change has no position and is ignored.
                if (impactVideoHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                impactVideoSelected.onVideoSelected(impactVideoList.get(impactVideoHolder.getAdapterPosition()));
                rowIndex = impactVideoHolder.getAdapterPosition();
                videoPosition = impactVideoHolder.getAdapterPosition();
                // Rebinding every row lowers the card that was raised before and raises the newly
                // tapped one.
                notifyDataSetChanged();
            }
        });
        // A row gets elevation 18 when it matches either mark and 4 otherwise. For example, after
        // a tap on row 3 both marks are 3, so row 3 is at 18 and the rest are at 4.
        if (rowIndex == position) {
            impactVideoHolder.parentView.setCardElevation(18.0f);
        } else if (videoPosition == position) {
            impactVideoHolder.parentView.setCardElevation(18.0f);
        } else {
            impactVideoHolder.parentView.setCardElevation(4.0f);
        }
    }

    /**
     * No notify call is made here, so the new elevations appear only at the next rebind.
     */
    public void resetValues() {
        rowIndex = -1;
        videoPosition = 0;
    }

    @Override
    public int getItemCount() {
        return impactVideoList.size();
    }

    /**
     * Looks up the card's views once per inflated causes_item layout so that binds reuse them.
     */
    class ImpactVideoHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView amount;
        TextView description;
        CardView parentView;

        ImpactVideoHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            amount = itemView.findViewById(R.id.cause_amount);
            description = itemView.findViewById(R.id.cause_desc);
            parentView = itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * This interface get triggered when selects particular video
     */
    public interface ImpactVideoSelected {
        /**
         * Receives the item of the tapped row, read at the holder's current adapter position.
         */
        void onVideoSelected(VideoData videoData);
    }
}
