package com.velrato;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;

import com.velrato.home.view.MainActivity;
import com.velrato.newhome.view.DayFragment;
import com.velrato.walkthrough.view.WalkThroughActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.velrato.Screens.idle;
import static com.velrato.Screens.print;
import static com.velrato.Screens.texts;
import static com.velrato.Screens.waitFor;
import static com.velrato.Screens.waitForStart;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: boots the manifest's launcher as a phone would, against the stub API, follows the
 * screens it opens (splash, walkthrough, home) and prints what each one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static {
        StubApi.ensureStarted();
    }

    @Test
    public void launcherBootsThroughWalkthroughToHome() {
        // Static, so an earlier test's home list may still be there.
        DayFragment.videosArrayList.clear();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("Splash", splash);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = waitForStart(splash);
        assertEquals(WalkThroughActivity.class.getName(), next.getComponent().getClassName());

        Activity walkThrough = Robolectric.buildActivity(WalkThroughActivity.class, next).setup().get();
        View nextButton = walkThrough.findViewById(R.id.next);
        ViewPager pager = walkThrough.findViewById(R.id.view_pager);
        for (int page = 1; page <= 4; page++) {
            idle();
            // Nothing draws here, so the pager's smooth scroll is ended by hand.
            pager.scrollTo(pager.getCurrentItem() * pager.getWidth(), 0);
            print("Walkthrough page " + page, walkThrough);
            nextButton.performClick();
        }
        next = waitForStart(walkThrough);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> DayFragment.videosArrayList != null && !DayFragment.videosArrayList.isEmpty());
        // The no-videos note stays up for two seconds after the list shows.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        print("Home", main);
        String firstTitle = DayFragment.videosArrayList.get(0).getTitle();
        assertTrue(texts(main.getWindow().getDecorView()).stream().anyMatch(firstTitle::equalsIgnoreCase));
    }
}
