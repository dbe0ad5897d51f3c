/*
 * Supplies the walkthrough ViewPager with one page per entry, each showing a background image, a
 * title and a body text. Pages are inflated from one layout and filled from three parallel
 * resource arrays indexed by page position. They are attached to and removed from the container by
 * hand, and the page view itself serves as the pager's key object.
 */
package com.velrato.walkthrough.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrato.R;

public class WalkThroughAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;

    /**
     * Index i of this array, strTitle and strContents together make up page i.
     */
    private int[] mResourcesBg = {
            R.drawable.walkthrough_bg4,
            R.drawable.walkthrough_bg3,
            R.drawable.walkthrough_bg2,
            R.drawable.walkthrough_bg1
    };

    private int[] strTitle = {
            R.string.day,
            R.string.night,
            R.string.watch_video,
            R.string.shop_screen
    };
    private int[] strContents = {
            R.string.day_content,
            R.string.night_content,
            R.string.watch_video_content,
            R.string.shop_screen_content
    };


    public WalkThroughAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Page count comes from strTitle alone, so all three arrays must have equal length or
        // instantiateItem throws ArrayIndexOutOfBoundsException.
        return strTitle.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false, so the view is not added until the explicit addView
        // below.
        View itemView = mLayoutInflater.inflate(R.layout.item_walkthrough, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.background_image);
        imageView.setImageResource(mResourcesBg[position]);

        TextView txt_title = (TextView) itemView.findViewById(R.id.txt_title);
        txt_title.setText(strTitle[position]);

        TextView textView = (TextView) itemView.findViewById(R.id.txt_content);
        textView.setText(strContents[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the item_walkthrough root to be a LinearLayout, otherwise a
        // ClassCastException is thrown here.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the added view itself as the
        // key.
        return view == object;
    }
}
