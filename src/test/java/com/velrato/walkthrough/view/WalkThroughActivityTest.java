/*
 * Runs the walkthrough once: opening it must set the isWalkThrough preference, each of the three
 * pages must show its title and body, next must move through them, and skip must open home and
 * finish.
 */
package com.velrato.walkthrough.view;

import android.support.v4.view.ViewPager;

import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.app.AppController;
import com.velrato.home.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.velrato.Screens.idle;
import static com.velrato.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalkThroughActivityTest {

    static {
        StubApi.ensureStarted();
    }

    @Test
    public void pagesShowTheirTextsAndSkipLeavesForHome() {
        WalkThroughActivity walkThrough = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        // Merely building the activity must store the preference as true.
        assertTrue(AppController.getBooleanPreference("isWalkThrough", false));
        ViewPager pager = walkThrough.findViewById(R.id.view_pager);
        // Each pair is a page's title and body, in the order the pager shows them.
        int[][] pages = {{R.string.day, R.string.day_content}, {R.string.night, R.string.night_content},
                {R.string.watch_video, R.string.watch_video_content}};
        for (int[] page : pages) {
            idle();
            // Nothing draws here, so the pager's smooth scroll is ended by hand.
            pager.scrollTo(pager.getCurrentItem() * pager.getWidth(), 0);
            List<String> shown = texts(walkThrough.getWindow().getDecorView());
            assertTrue(shown.toString(), shown.contains(walkThrough.getString(page[0])));
            assertTrue(shown.toString(), shown.contains(walkThrough.getString(page[1])));
            walkThrough.findViewById(R.id.next).performClick();
        }
        // Three presses of next from page 0 leave the pager at index 3, one past the last page
        // listed.
        assertEquals(3, pager.getCurrentItem());

        walkThrough.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(walkThrough).getNextStartedActivity().getComponent().getClassName());
        assertTrue(walkThrough.isFinishing());
    }
}
