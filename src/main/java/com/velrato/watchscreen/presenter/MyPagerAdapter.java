/*
 * Adapts a product list into ViewPager pages. Each page is inflated from item_add_to_cart and
 * handed, with its position, to the PagerUpdateListener, which fills in its content before it is
 * attached. The page view serves as the pager's key. Returning POSITION_NONE makes every page be
 * rebuilt on a data-set change.
 */
package com.velrato.watchscreen.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrato.R;
import com.velrato.model.Product;

import java.util.ArrayList;

/**
 * Simple viewpager adapter to display pager
 *
 */

public class MyPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * The list is kept by reference, so caller changes show up in getCount after
     * notifyDataSetChanged.
     */
    private ArrayList<Product> products;
    private Context context;
    /**
     * Called once per created page to fill it in, so page content is entirely the listener's
     * responsibility.
     */
    private PagerUpdateListener pagerUpdateListener;

    public MyPagerAdapter(Context context, ArrayList<Product> products, PagerUpdateListener pagerUpdateListener) {
        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.products = products;
        this.pagerUpdateListener = pagerUpdateListener;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_add_to_cart, container, false);
        // The listener call and attach only run when inflation produced a view.
        if (itemView != null) {
            pagerUpdateListener.onPagerUpdate(itemView, position);
            container.addView(itemView);
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate each page on notifyDataSetChanged, so
        // the listener refills it with current data.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface PagerUpdateListener {
        void onPagerUpdate(View itemView, int position);
    }
}
