/*
 * Drives the home screen through Robolectric against the stub API. Each test builds MainActivity,
 * waits for the day list to load and be revealed, then acts on it with clicks, synthetic taps,
 * scrolls and pull-to-refresh, and checks the titles, category lists, badge and started intents.
 * Static state in Utils, DayFragment and MenuListingFragment outlives an activity, so
 * resetSharedState clears it around every test; otherwise a category or next-page URL from one
 * test would change what the next one loads. All helpers read the main field, so openHome must run
 * before any of them.
 */
package com.velrato.home.view;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.cart.view.CartActivity;
import com.velrato.login.view.LoginActivity;
import com.velrato.menu.view.MenuListingFragment;
import com.velrato.model.VideoData;
import com.velrato.newhome.view.DayFragment;
import com.velrato.watchscreen.view.WatchScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static com.velrato.Screens.idle;
import static com.velrato.Screens.texts;
import static com.velrato.Screens.itemTexts;
import static com.velrato.Screens.waitFor;
import static com.velrato.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, against the stub API (day catalogue: 8 videos, pages of 5). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static {
        // Starts the stub API once, when the class loads, before any test builds a screen that
        // sends requests.
        StubApi.ensureStarted();
    }

    /**
     * The activity under test; openHome sets it, and every helper that looks up views reads it.
     */
    private MainActivity main;

    @Before
    @After
    public void resetSharedState() {
        Utils.ALL_DAY_CATEGORIES.clear();
        // Reset to empty rather than null, because the tests call isEmpty on this URL, as
        // profileIconTogglesTheMenuAndBackReturnsHome does.
        Utils.DAY_NEXT_PAGE_URL = "";
        Utils.DEAL_OF_THE_DAY_VIDEO_ID = null;
        DayFragment.currentParentCategoryId = "";
        DayFragment.currentCategoryId = "";
        // The menu fragment is kept in a static field; one left attached to another test's activity can't be re-added.
        ReflectionHelpers.setStaticField(MenuListingFragment.class, "current", null);
    }

    /** Opens home and waits until the day list shows (the list is revealed 2 s after it loads). */
    private void openHome() {
        // setup() runs create, start and resume, so the day request goes out here.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for two things: the list view must be inflated into the frame, and the static
        // video list must be filled by the reply. Either one alone is not enough to read titles.
        waitFor(() -> main.findViewById(R.id.sponsored_recycler) != null && !DayFragment.videosArrayList.isEmpty());
        // Advances the paused main looper's clock past the 2 s reveal delay, so the hidden list
        // becomes visible.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The titles the list shows; none while the swipe layout (the list) is hidden. */
    private List<String> shownTitles() {
        RecyclerView list = main.findViewById(R.id.sponsored_recycler);
        // Checks the swipe layout rather than the RecyclerView, because the swipe layout is what
        // stays hidden until the reveal.
        if (main.findViewById(R.id.swipeRefreshLayout).getVisibility() != View.VISIBLE) {
            return new ArrayList<>();
        }
        return itemTexts(list, R.id.name);
    }

    /** Waits for a category reply: the swipe spinner stops when it arrives. */
    private void awaitList() {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        // Polls until the spinner stops, then idles 2 s so the reveal delay after the reply
        // passes, as in openHome.
        waitFor(() -> !swipe.isRefreshing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Scrolls the list to its bottom and gives a next-page reply time to land; the titles then shown. */
    private List<String> titlesAfterScrollingToTheBottom() {
        NestedScrollView scroll = main.findViewById(R.id.scrollView);
        // Idles first so the layout has measured its children; otherwise getBottom and getHeight
        // could read 0 and the scroll would go nowhere.
        idle();
        // The target y is the content's bottom minus the viewport height, which is the largest
        // scroll offset. For example, content 2400 px tall in an 1800 px view scrolls to 600.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // Waits a full second of wall time, because the stub's reply arrives on another thread and
        // the looper clock can't hurry it. If no page is requested, the titles simply stay the
        // same.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shownTitles();
    }

    private void pullToRefresh() {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        // Calls the listener that SwipeRefreshLayout keeps in its private mListener field, as a
        // finger pull would; this relies on the support library's private field name.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        awaitList();
    }

    private static void tap(RecyclerView list, int position) {
        idle();
        // findViewByPosition returns null for a row that isn't laid out, so the position must be
        // on screen.
        View child = list.getLayoutManager().findViewByPosition(position);
        // Touches a point 5 px inside the row's top-left corner, so the touch lands on the row and
        // not on a gap between rows.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point go through the list's own touch dispatch,
        // as a finger tap would.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void homeListsDayVideosWithCategoriesAndSearchFiltersByTitle() {
        openHome();
        // The first page holds 5 of the day's 8 videos.
        assertEquals(Arrays.asList("Trail Runs At Dawn", "The Everyday Tote", "Slow Morning Coffee", "Sofa Refresh",
                "Quiet Commute"), shownTitles());
        assertTrue(texts(main.getWindow().getDecorView()).contains("Trail Runs At Dawn"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layCategories).getVisibility());
        RecyclerView categories = main.findViewById(R.id.listCategories);
        // Three root categories, which is why the scroll hint below stays gone.
        assertEquals(3, categories.getAdapter().getItemCount());
        // The scroll hint is only for more than three root categories.
        assertEquals(View.GONE, main.findViewById(R.id.imgScroll).getVisibility());

        main.findViewById(R.id.search_icon).performClick();
        EditText search = main.findViewById(R.id.txtSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Filtering applies as the text changes, with no submit; only the two titles containing
        // "Co" remain, in list order.
        search.setText("Co");
        assertEquals(Arrays.asList("Slow Morning Coffee", "Quiet Commute"), shownTitles());
        // A second click on the icon closes search and brings back the title.
        main.findViewById(R.id.search_icon).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lblMainTitle).getVisibility());

        RecyclerView list = main.findViewById(R.id.sponsored_recycler);
        idle();
        // The days left to a campaign's end count from its UTC end, in any phone time zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Kiritimati is UTC+14 and Etc/GMT+12 is UTC−12 (Etc names invert the sign), 26 hours
            // apart, so a count based on local time would differ between the two.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            List<String> east = itemTexts(list, R.id.points);
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            assertEquals(east, itemTexts(list, R.id.points));
            // Duration.toDays truncates, so the expected text is the whole number of days from now
            // to the campaign's UTC end.
            assertEquals(String.valueOf(Duration.between(Instant.now(), Instant.parse("2031-12-31T23:59:59Z")).toDays()),
                    east.get(0));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Clicking the image in row 0 opens the watch screen for that row's video, v-day-03.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.multimedia_image).performClick();
        Intent watch = waitForStart(main);
        assertEquals(WatchScreenActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("v-day-03", ((VideoData) watch.getSerializableExtra("videoData")).getVideoId());
    }

    @Test
    public void categoryTapsRefreshAndBackArrowReloadTheirVideos() {
        openHome();
        RecyclerView categories = main.findViewById(R.id.listCategories);
        RecyclerView subCategories = main.findViewById(R.id.listSubCategories);

        // Pull-to-refresh at the root lists the day's videos in one reply, which has no next page.
        pullToRefresh();
        // All 8 videos arrive in one reply, unlike the 5 of the first load.
        assertEquals(8, shownTitles().size());
        // Scrolling adds nothing, because the refresh reply left no next page.
        assertEquals(8, titlesAfterScrollingToTheBottom().size());

        // Root category 0 loads the three fashion videos, and its reply fills two sub-categories.
        tap(categories, 0);
        awaitList();
        assertEquals(View.VISIBLE, subCategories.getVisibility());
        assertEquals(2, subCategories.getAdapter().getItemCount());
        List<String> fashion = Arrays.asList("Trail Runs At Dawn", "The Everyday Tote", "Sneaker Care 101");
        assertEquals(fashion, shownTitles());
        // Fashion fits on one page: the bottom asks for no other list's next page.
        assertEquals(fashion, titlesAfterScrollingToTheBottom());

        // Pull-to-refresh reloads the tapped parent category, not a sub-category named like it.
        pullToRefresh();
        // The same three titles after refresh show that the parent category was reloaded.
        assertEquals(fashion, shownTitles());

        tap(subCategories, 0);
        awaitList();
        // Sub-category 0 narrows the list to two of the fashion videos.
        assertEquals(Arrays.asList("Trail Runs At Dawn", "Sneaker Care 101"), shownTitles());
        pullToRefresh();
        assertEquals(Arrays.asList("Trail Runs At Dawn", "Sneaker Care 101"), shownTitles());

        // The back arrow returns to the root: root categories shown, sub-categories hidden, and
        // the first page of 5 again.
        main.findViewById(R.id.imgBack).performClick();
        awaitList();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, subCategories.getVisibility());
        assertEquals(5, shownTitles().size());

        // After the back arrow, pull-to-refresh reloads the root, not the sub-category picked before it.
        tap(categories, 1);
        awaitList();
        tap(subCategories, 0);
        awaitList();
        // The first sub-category of root category 1.
        assertEquals(Arrays.asList("Slow Morning Coffee", "Dinner In 20"), shownTitles());
        main.findViewById(R.id.imgBack).performClick();
        awaitList();
        pullToRefresh();
        // Refresh at the root after back gives all 8, so the sub-category picked before back no
        // longer drives the list.
        assertEquals(8, shownTitles().size());
    }

    @Test
    public void scrollingToTheBottomAppendsTheNextPageAfterTheList() {
        openHome();
        NestedScrollView scroll = main.findViewById(R.id.scrollView);
        RecyclerView list = main.findViewById(R.id.sponsored_recycler);
        idle();
        // The same bottom scroll as titlesAfterScrollingToTheBottom, but this waits on the item
        // count instead of a fixed second, because here the next page must arrive.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // 5 + 3 = 8: the next page's three videos are appended after the first five.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals(Arrays.asList("Trail Runs At Dawn", "The Everyday Tote", "Slow Morning Coffee", "Sofa Refresh",
                "Quiet Commute", "Desk Setup Tour", "Sneaker Care 101", "Dinner In 20"), shownTitles());
        // That was the last page, so no further scroll asks for it again.
        assertEquals("", Utils.DAY_NEXT_PAGE_URL);
    }

    @Test
    public void cartIconAsksLoggedOutUsersToLogInThenOpensTheCart() {
        openHome();
        // With no signed-in user, the badge stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.notifyCount).getVisibility());
        main.findViewById(R.id.cart).performClick();
        // Login is started for a result, so the cart can open only once that result comes back.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Cleared so the checks below see only what the result itself starts.
        shadowOf(main).clearNextStartedActivities();
        // A cancelled login starts nothing.
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(CartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartBadgeCountsPhysicalAndDigitalItemsOfTheUsersCart() throws Exception {
        // A unique e-mail per run, so this user's cart holds only the items posted below.
        String token = StubApi.token("badge" + System.nanoTime() + "@example.com", "Bea Dge");
        // ensureStarted returns the stub's base URL; here it is used to post straight to the carts
        // endpoint before the app starts.
        HttpURLConnection post = (HttpURLConnection) new URL(StubApi.ensureStarted() + "bigcommerce/carts").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Bearer " + token);
        post.setRequestProperty("Content-Type", "application/json");
        // Two line items, one with quantity 3. The badge counts line items, so 3 + 1 units still
        // show 2.
        post.getOutputStream().write(("{\"line_items\":[{\"product_id\":\"102\",\"quantity\":3},"
                + "{\"product_id\":\"107\",\"quantity\":1}]}").getBytes(StandardCharsets.UTF_8));
        // Any reply code below 300 means the cart was made; a failed post stops the test here
        // rather than later as a wrong badge.
        assertTrue(post.getResponseCode() < 300);
        // Stored before openHome, so the activity finds a signed-in user with this token when it
        // asks for the cart.
        AppController.storeStringPreferences("login_user_access_token", token);
        AppController.storeBooleanPreferences("logged_in", true);

        openHome();
        TextView badge = main.findViewById(R.id.notifyCount);
        // The badge becomes visible only after the cart reply has been handled.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        // When signed in, the cart opens directly, with no login step.
        main.findViewById(R.id.cart).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoOpensTheDealOfTheDayOnceTheSeriesReplyHasSetIt() {
        openHome();  // its day reply too, which would otherwise land in the next test
        // The deal comes from a separate series reply, so the logo is clicked only after that
        // reply has set it.
        waitFor(() -> Utils.DEAL_OF_THE_DAY_VIDEO_ID != null);
        main.findViewById(R.id.logo_image).performClick();
        Intent watch = waitForStart(main);
        assertEquals(WatchScreenActivity.class.getName(), watch.getComponent().getClassName());
        // The deal video is not pinned to one ID; any of these three is accepted.
        assertTrue(Arrays.asList("v-day-03", "v-day-05", "v-night-01").contains(watch.getStringExtra("videoId")));
        assertTrue(watch.getBooleanExtra("isDealOfTheDay", false));
    }

    @Test
    public void profileIconTogglesTheMenuAndBackReturnsHome() {
        openHome();
        // Tech is picked first so the test can show that leaving the menu returns to the root list
        // rather than to Tech.
        tap(main.findViewById(R.id.listCategories), 2);  // Tech
        awaitList();
        // The menu replaces the list and hides the categories, and the back icon takes the profile
        // icon's place.
        main.findViewById(R.id.profile).performClick();
        idle();
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.settings)));
        assertEquals(View.GONE, main.findViewById(R.id.layCategories).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.back).getVisibility());

        main.findViewById(R.id.back).performClick();
        // Idles 2 s for the reveal delay after the home list comes back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.settings)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.profile).getVisibility());
        // 5 titles: the root's first page, not Tech's list.
        assertEquals(5, shownTitles().size());

        // Home's root list again: it pages by the home feed, and a root category loads as the first tap did.
        waitFor(() -> !Utils.DAY_NEXT_PAGE_URL.isEmpty());
        // 5 + 3 = 8 after the next page is appended.
        assertEquals(8, titlesAfterScrollingToTheBottom().size());
        tap(main.findViewById(R.id.listCategories), 1);
        awaitList();
        assertEquals(Arrays.asList("Slow Morning Coffee", "Sofa Refresh", "Dinner In 20"), shownTitles());
    }
}
