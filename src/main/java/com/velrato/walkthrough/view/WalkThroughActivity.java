/*
 * Runs a swipeable walkthrough, then opens the main screen. onCreate wires the skip button, the
 * next image, the pager adapter and the circle indicator, and it stores the walkthrough preference
 * flag. Page changes update the tracked position. The next control either advances one page or, on
 * the last page, calls skip. skip starts MainActivity and finishes this activity.
 */
package com.velrato.walkthrough.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velrato.R;
import com.velrato.app.AppController;
import com.velrato.home.view.MainActivity;
import com.velrato.walkthrough.presenter.WalkThroughAdapter;

import me.relex.circleindicator.CircleIndicator;

public class WalkThroughActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    ViewPager viewPager;
    CircleIndicator indicator;
    Button btnSkip;
    /**
     * Written only by onPageSelected. It starts at 0, which matches the first page before any
     * selection event arrives.
     */
    private int viewPagerPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        btnSkip = (Button) findViewById(R.id.skip);
        btnSkip.setOnClickListener(this);
        ((ImageView) findViewById(R.id.next)).setOnClickListener(this);

        WalkThroughAdapter walkThroughAdapter = new WalkThroughAdapter(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(walkThroughAdapter);
        viewPager.addOnPageChangeListener(this);

        indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // The flag is stored as soon as the screen is created, before the user reaches the end or
        // presses skip.
        AppController.storeBooleanPreferences("isWalkThrough", true);
    }

    void onNext(int position) {
        // 3 is the last index of the four-page adapter. Pressing next on page 3 leaves the
        // walkthrough, while on page 1 it moves to page 2.
        if (position == 3) {
            skip();
        } else {
            viewPager.setCurrentItem(getItem(), true);
        }
    }

    /**
     * viewPager item
     *
     * @return position of the next page
     */
    private int getItem() {
        // Reads the pager directly rather than viewPagerPosition. For example, current item 2
        // gives 3.
        return viewPager.getCurrentItem() + 1;
    }

    /**
     * skip to the main activity
     */
    void skip() {
        // launch the main activity
        startActivity(new Intent(this, MainActivity.class));
        // close this activity
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // This position is what the next button passes to onNext.
        viewPagerPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.skip) {
            skip();
        } else if (v.getId() == R.id.next) {
            onNext(viewPagerPosition);
        }
    }
}
