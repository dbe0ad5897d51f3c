package com.velrato;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrato.home.view.MainActivity;
import com.velrato.newhome.view.DayFragment;
import com.velrato.walkthrough.view.WalkThroughActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

    static Intent waitForStart(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        return started[0];
    }

    /** Runs the main looper, with short sleeps for background work, until done or 10 s pass. */
    static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void print(String screen, Activity activity) {
        System.out.println("=== " + screen + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    /** The texts of the text views and buttons shown on screen, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
