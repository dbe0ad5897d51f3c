package com.velrato.newhome.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.app.Utils;
import com.velrato.home.view.MainActivity;
import com.velrato.model.VideoData;
import com.velrato.server.VelratoResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.velrato.Screens.idle;
import static com.velrato.Screens.texts;
import static com.velrato.Screens.itemTexts;
import static com.velrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * NightFragment, which no screen hosts yet, hosted as its code implies: in MainActivity's frame (it casts its
 * activity to MainActivity and sets the DAY/NIGHT tab titles), showing the list it copies from
 * MainActivity.dayVideosArrayList, here filled from VelratoResponseHandler.getNightVideos.
 */
@RunWith(RobolectricTestRunner.class)
public class NightFragmentTest {

    static {
        StubApi.ensureStarted();
    }

    private MainActivity main;

    private List<String> shownTitles() {
        RecyclerView list = main.findViewById(R.id.sponsored_recycler);
        if (main.findViewById(R.id.videos_layout).getVisibility() != View.VISIBLE) {
            return new ArrayList<>();
        }
        return itemTexts(list, R.id.name);
    }

    private void awaitList() {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void nightTabShowsNightVideosWithItsOwnCategoryRefreshAndPagingCalls() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.sponsored_recycler) != null);
        Bundle[] reply = new Bundle[1];
        VelratoResponseHandler.getInstance().getNightVideos(main, new Handler(getMainLooper(), msg -> {
            reply[0] = msg.getData();
            return true;
        }));
        waitFor(() -> reply[0] != null);
        MainActivity.dayVideosArrayList.clear();
        MainActivity.dayVideosArrayList.addAll((ArrayList<VideoData>) reply[0].getSerializable("nightHomeVideos"));
        main.findViewById(R.id.right_title).performClick();
        main.changeFragment(NightFragment.newInstance());
        idle();

        List<String> all = Arrays.asList("Three Easy Cocktails", "Wind-Down Routine", "Night Out Essentials");
        assertEquals(all, shownTitles());
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("DAY", "NIGHT", "Three Easy Cocktails")));
        assertEquals(2, Utils.ALL_NIGHT_CATEGORIES.size());

        // The host records a tapped root category as the parent first, as MainActivity does for the day list.
        NightFragment.currentParentCategoryId = "Nightlife";
        NightFragment.getSelectedCategory(true, "Nightlife");
        awaitList();
        assertEquals(Arrays.asList("Three Easy Cocktails", "Night Out Essentials"), shownTitles());
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(main.findViewById(R.id.swipeRefreshLayout),
                "mListener").onRefresh();
        awaitList();
        assertEquals(Arrays.asList("Three Easy Cocktails", "Night Out Essentials"), shownTitles());
        NightFragment.getSelectedCategory(false, "Cocktails");
        awaitList();
        assertEquals(Arrays.asList("Three Easy Cocktails"), shownTitles());

        // The host clears the parent when the root list shows again. The night catalogue fits on one page, so the
        // cursor is pointed at its first page to stand for a next one.
        NightFragment.currentParentCategoryId = "";
        NightFragment.getSelectedCategory(false, "");
        awaitList();
        assertEquals(all, shownTitles());
        Utils.NIGHT_NEXT_PAGE_URL = "videos/home/night/trending?page=1";
        NestedScrollView scroll = main.findViewById(R.id.scrollView);
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        waitFor(() -> shownTitles().size() == 6);
        List<String> twice = new ArrayList<>(all);
        twice.addAll(all);
        assertEquals(twice, shownTitles());
    }
}
