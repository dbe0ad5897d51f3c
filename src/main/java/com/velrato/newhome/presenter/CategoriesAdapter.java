/*
 * Shows category names as rows in a RecyclerView and keeps at most one row highlighted as
 * selected. Each bind sets the row's text and click listener. It paints the row white with black
 * text if its position matches the stored selection, or black with light text otherwise. A click
 * stores that row's adapter position and rebinds every row, so the old highlight is repainted
 * plain in the same pass.
 */
package com.velrato.newhome.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.model.SubCategories;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private final ArrayList<SubCategories> categories;
    /**
     * Adapter position of the highlighted row. It starts at -1, which matches no position, so no
     * row is highlighted on the first bind.
     */
    private int selectedPosition;

    public CategoriesAdapter(Context mContext, ArrayList<SubCategories> catArrayList, boolean isRootList) {
        this.mContext = mContext;
        this.categories = catArrayList;
        this.selectedPosition = -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new MyViewHolder(inflater.inflate(R.layout.layout_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SubCategories category = categories.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.lblCategoryTitle.setText(category.getName());
        viewHolder.layCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time rather than taken from the bound position, so the tap still
                // picks the right row after items shift. Example: tapping row 2 while row 0 is
                // selected sets this to 2, and the full rebind repaints row 0 black.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });

        if (position == selectedPosition) {
            viewHolder.layCategory.setBackground(mContext.getResources().getDrawable(R.drawable.category_item_white_gradient_bg));
            viewHolder.lblCategoryTitle.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            viewHolder.layCategory.setBackground(mContext.getResources().getDrawable(R.drawable.category_item_black_gradient_bg));
            viewHolder.lblCategoryTitle.setTextColor(mContext.getResources().getColor(R.color.dark_white));
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView lblCategoryTitle;
        RelativeLayout layCategory;

        MyViewHolder(View itemView) {
            super(itemView);
            initViews(itemView, this);
        }
    }

    /**
     * Called from each holder's constructor so the title and container views are looked up once
     * per inflated row.
     */
    public void initViews(View parent, MyViewHolder holder) {
        holder.lblCategoryTitle = parent.findViewById(R.id.lblCategoryTitle);
        holder.layCategory = parent.findViewById(R.id.layCategory);
    }
}
