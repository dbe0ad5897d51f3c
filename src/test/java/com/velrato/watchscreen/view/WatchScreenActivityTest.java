/*
 * Robolectric tests of the watch screen, run against a fake clock that only moves through settle.
 * Every test calls open, which builds the activity, stores its controller for later configuration
 * and lifecycle changes, and waits until the progress overlay is gone. Helpers then find product
 * rows, pick options in the variant dialogs, and add to cart while watching toasts. Shared static
 * state in Utils and WatchScreenActivity is reset before each test, while the cart built in
 * Utils.bigCommerceCartData lasts across every screen opened within one test. Login is faked by
 * storing preferences and, where the screen asks for it, by answering its LoginActivity request.
 */
package com.velrato.watchscreen.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.velrato.BuildConfig;
import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.cart.view.CartActivity;
import com.velrato.episodes.view.EpisodesActivity;
import com.velrato.home.view.MainActivity;
import com.velrato.login.view.LoginActivity;
import com.velrato.model.Series;
import com.velrato.model.VideoData;
import com.velrato.server.VelratoResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static com.velrato.Screens.tap;
import static com.velrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch screen as a user meets it: playback, click-to-buy, products, cart, save and share. A
 * phone-sized screen, so the product list below the player has room for its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WatchScreenActivityTest {

    static {
        // Runs once, when the class loads, before the first test.
        StubApi.ensureStarted();
    }

    /**
     * Holds the controller of the screen opened last, so each open replaces it and
     * configurationChange or lifecycle calls act on that newest screen.
     */
    private ActivityController<WatchScreenActivity> controller;

    @Before
    public void freshProcess() {
        // App state a new process would start with (static fields outlive one test).
        Utils.bigCommerceCartData = null;
        // A new empty list, not null, matching the state the episode code would meet at process
        // start.
        Utils.CURRENT_EPISODE_LIST = new ArrayList<>();
        WatchScreenActivity.inFullScreenMode = false;
        WatchScreenActivity.inPopupMode = false;
    }

    /**
     * Marks the session logged in with a token made for the address and a fixed display name, and
     * returns the address so a call can wrap newUser.
     */
    public static String logIn(String email) {
        AppController.storeBooleanPreferences("logged_in", true);
        AppController.storeStringPreferences("login_user_access_token", StubApi.token(email, "Ada Moreno"));
        return email;
    }

    public static String newUser() {
        // nanoTime makes each address distinct, so every test starts with its own empty cart and
        // saved list.
        return "shopper" + System.nanoTime() + "@example.com";
    }

    private WatchScreenActivity open(Intent intent) {
        controller = Robolectric.buildActivity(WatchScreenActivity.class, intent).setup();
        WatchScreenActivity watch = controller.get();
        // Waits for the loading overlay to go, then lets 100 ms more run so rows and player state
        // settle before the test looks.
        waitFor(() -> watch.findViewById(R.id.progressDialog).getVisibility() == View.GONE);
        settle(100);
        return watch;
    }

    private WatchScreenActivity open(String videoId) {
        return open(new Intent(RuntimeEnvironment.getApplication(), WatchScreenActivity.class).putExtra("videoId", videoId));
    }

    /** Lets the (fake) clock run: playback, timers and animations move on. */
    private static void settle(long ms) {
        // Runs main-looper tasks due within the interval, moving the fake clock forward by exactly
        // that much.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static View row(Activity watch, int position) {
        RecyclerView list = watch.findViewById(R.id.product_list);
        // Finds the row's view holder, which exists only while the row is bound on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the product's picker for an option type and presses OK on the label. */
    private static void pick(View row, String type, String label) {
        RecyclerView types = row.findViewById(R.id.product_variants);
        // Taps the option button of every type whose label matches, which opens that type's choice
        // dialog.
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            View option = types.findViewHolderForAdapterPosition(i).itemView;
            if (type.equals(text(option, R.id.variant_type))) {
                tap(option.findViewById(R.id.variant_names));
            }
        }
        // The dialog opened by that tap is the one most recently shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView labels = dialog.getListView();
        for (int i = 0; i < labels.getCount(); i++) {
            // Checks the entry whose item equals the label, such as "9" under Size, before OK
            // applies it.
            if (label.equals(labels.getItemAtPosition(i))) {
                labels.setItemChecked(i, true);
            }
        }
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        settle(100);
    }

    private static void addToCart(View row) {
        // Clears earlier toasts, so the wait below ends only on a toast caused by this tap.
        ShadowToast.reset();
        tap(row.findViewById(R.id.cart2));
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void playsAndFlipsToClickToBuyDuringEachAppearance() {
        WatchScreenActivity watch = open("v-day-01");
        assertEquals("Trail Runs At Dawn", text(watch, R.id.title_name));
        assertTrue(text(watch, R.id.lblInfo).startsWith("Testing trail shoes"));
        View imgA = watch.findViewById(R.id.imgA);
        View ctb = watch.findViewById(R.id.imgCTB);

        // With open's 100 ms this is about 7.1 s into the video, inside the sneaker's 0:05 to 0:20
        // window; 15 s more reaches about 22.1 s, past it, and 5 s more about 27.1 s, inside the
        // card holder's window.
        settle(7000);   // the sneaker appears 0:05-0:20
        assertEquals(View.GONE, imgA.getVisibility());
        assertEquals(View.VISIBLE, ctb.getVisibility());
        settle(15000);  // its appearance has ended
        assertEquals(View.VISIBLE, imgA.getVisibility());
        assertEquals(View.GONE, ctb.getVisibility());
        settle(5000);   // the card holder appears 0:25-0:40, and moves to the top
        assertEquals(View.VISIBLE, ctb.getVisibility());
        assertEquals("Leather Card Holder", text(row(watch, 0), R.id.play_list_name));

        // Landscape while playing goes full screen, where the icon opens the products popup.
        Configuration config = new Configuration(watch.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertFalse(shown(watch, R.id.toolbar));
        // -1 is MATCH_PARENT: in full screen the player frame fills the height.
        assertEquals(-1, watch.findViewById(R.id.layVideoPlayerFrame).getLayoutParams().height);
        // The player is read from the activity's private field by reflection.
        SimpleExoPlayer player = ReflectionHelpers.getField(watch, "player");
        tap(ctb);
        // Opening the popup pauses playback; back then closes the popup and resumes, without
        // finishing the screen.
        assertTrue(watch.productPopup.isShowing());
        assertFalse(player.getPlayWhenReady());
        watch.onBackPressed();
        assertFalse(watch.productPopup.isShowing());
        assertTrue(player.getPlayWhenReady());
        assertFalse(watch.isFinishing());

        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertTrue(shown(watch, R.id.toolbar));
        float density = watch.getResources().getDisplayMetrics().density;
        // The portrait frame is 250 dp turned into pixels and rounded; at a density of 2.0 that is
        // 500.5, which the int cast truncates to 500.
        assertEquals((int) (250 * density + 0.5f), watch.findViewById(R.id.layVideoPlayerFrame).getLayoutParams().height);
    }

    /** The popup's add-to-cart page of the product named. */
    private static View page(ViewPager pager, String name) {
        // Looks only at the pager's attached child pages and fails the test with an AssertionError
        // if none shows the name.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (name.equals(text(pager.getChildAt(i), R.id.tv_product_title))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + name);
    }

    @Test
    public void fullScreenPopupPagesFollowStockRulesAndAddToCart() {
        logIn(newUser());
        WatchScreenActivity watch = open("v-day-01");
        // Turned to landscape while it plays: the icon flips over the full-screen player.
        Configuration config = new Configuration(watch.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        settle(7000);
        tap(watch.findViewById(R.id.imgCTB));
        settle(100);
        ViewPager pager = watch.productPopup.findViewById(R.id.product_pager);
        View sneaker = page(pager, "Trail Runner Sneaker");  // 7 in stock
        View holder = page(pager, "Leather Card Holder");    // none in stock
        assertEquals(View.GONE, holder.findViewById(R.id.btn_addtocart).getVisibility());

        // Plus past the stock hides this page's button and says so; minus brings it back.
        for (int i = 0; i < 7; i++) {
            // Seven taps of plus from the starting quantity of 1 give 8, one more than the 7 in
            // stock.
            tap(sneaker.findViewById(R.id.increment));
        }
        assertEquals("8", text(sneaker, R.id.numberquantity));
        assertEquals(View.GONE, sneaker.findViewById(R.id.btn_addtocart).getVisibility());
        assertEquals(View.VISIBLE, sneaker.findViewById(R.id.nostock).getVisibility());
        tap(sneaker.findViewById(R.id.decrement));
        assertEquals(View.VISIBLE, sneaker.findViewById(R.id.btn_addtocart).getVisibility());
        assertEquals(View.GONE, holder.findViewById(R.id.btn_addtocart).getVisibility());
        ((TextView) sneaker.findViewById(R.id.numberquantity)).setText("1");
        tap(sneaker.findViewById(R.id.decrement));
        assertEquals("1", text(sneaker, R.id.numberquantity));
        assertEquals("Quantity cannot be less than 1", ShadowToast.getTextOfLatestToast());

        // Two options pick the one variant that has both; adding closes the popup and plays on.
        pick(sneaker, "Size", "9");
        pick(sneaker, "Color", "Slate");
        ShadowToast.reset();
        tap(sneaker.findViewById(R.id.btn_addtocart));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());
        // The size picked on the popup page reaches the cart as the first option of the first
        // physical item.
        assertEquals("9", Utils.bigCommerceCartData.getLine_items().getPhysical_items().get(0).getOptions().get(0).getValue());
        assertFalse(watch.productPopup.isShowing());
        assertTrue(((SimpleExoPlayer) ReflectionHelpers.getField(watch, "player")).getPlayWhenReady());
    }

    /** The series' first episode, opened from its episodes list, so next steps through the series. */
    private WatchScreenActivity openFirstEpisode() {
        // A one-element array lets the handler lambda store the reply, since a captured local must
        // be effectively final.
        Bundle[] reply = new Bundle[1];
        // The callback stores the message data and returns true, marking the message handled,
        // whenever the data is not null.
        VelratoResponseHandler.getInstance().getSeries(null, RuntimeEnvironment.getApplication(), new Handler(getMainLooper(), msg -> (reply[0] = msg.getData()) != null));
        waitFor(() -> reply[0] != null);
        // The cast to a list of Series is unchecked; the first series supplies the episode list.
        Series series = ((ArrayList<Series>) reply[0].getSerializable("homeSeries")).get(0);
        EpisodesActivity episodes = Robolectric.buildActivity(EpisodesActivity.class, new Intent().putExtra("seriesData", series)).setup().get();
        RecyclerView list = episodes.findViewById(R.id.episodes_recycler);
        waitFor(() -> list.getChildCount() > 0);
        tap(list.getChildAt(0));
        // Opens the watch screen with the intent that the episodes screen started, so it carries
        // the series context that next relies on.
        return open(shadowOf(episodes).getNextStartedActivity());
    }

    private static SimpleExoPlayer player(WatchScreenActivity watch) {
        return ReflectionHelpers.getField(watch, "player");
    }

    @Test
    public void playbackGoesOnAfterTheBackgroundAndTheNextEpisodeWaitsForItsPlayTap() {
        WatchScreenActivity watch = openFirstEpisode();
        settle(3000);
        // Pauses, stops, restarts and resumes the screen, as when another app comes to the front
        // and then leaves.
        controller.pause().stop().restart().resume();  // another app in front, then back
        settle(200);
        // After 3 s of play, plus open's 100 ms and 200 ms more, the position must be at least
        // 3000 ms, so coming back did not rewind.
        assertTrue(player(watch).getCurrentPosition() >= 3000);

        // Turned to landscape while the next episode loads; it waits paused behind its thumbnail.
        tap(watch.findViewById(R.id.layNextVideo));
        Configuration config = new Configuration(watch.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        waitFor(() -> "Dinner In 20".equals(text(watch, R.id.title_name)));
        settle(2000);
        // After 2 s the position is still 0, so the next episode did not start on its own.
        assertEquals(0, player(watch).getCurrentPosition());
        tap(watch.findViewById(R.id.play_icon));
        settle(1000);
        assertTrue(player(watch).getCurrentPosition() > 0);

        // Closed, it leaves nothing running.
        controller.pause().stop().destroy();
        settle(2000);
        // The test treats a zero next-task time as an empty main-looper queue: after destroy and 2
        // s of clock, no timer is left running.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void clickToBuyFollowsOneAppearanceOfAProductShownTwice() {
        WatchScreenActivity watch = open("v-day-04");  // the pillow: 0:08-0:22 and 0:40-0:50
        View ctb = watch.findViewById(R.id.imgCTB);
        // At about 10.1 s the pillow is inside its first window, 0:08 to 0:22; at about 23.1 s it
        // is past it.
        settle(10000);
        assertEquals(View.VISIBLE, ctb.getVisibility());
        settle(13000);
        assertEquals(View.GONE, ctb.getVisibility());
        // 0.1 + 10 + 13 + 29 s gives about 52.1 s, after the second window, 0:40 to 0:50, has
        // closed.
        settle(29000);  // 0:52, past the second appearance
        assertEquals(View.GONE, ctb.getVisibility());
    }

    @Test
    public void opensFromVideoDataDealOfTheDayAndDeepLink() {
        Intent withData = new Intent(RuntimeEnvironment.getApplication(), WatchScreenActivity.class)
                .putExtra("videoData", new VideoData("v-day-05"));
        assertEquals("Quiet Commute", text(open(withData), R.id.title_name));

        // Deal of the day: its own title, no next video, products without the disabled set.
        WatchScreenActivity deal = open(new Intent(RuntimeEnvironment.getApplication(), WatchScreenActivity.class)
                .putExtra("videoId", "v-day-03").putExtra("isDealOfTheDay", true));
        assertEquals("Deal of the Day", text(deal, R.id.title));
        assertFalse(shown(deal, R.id.layNextVideo));
        RecyclerView products = deal.findViewById(R.id.product_list);
        // Only one product is listed for the deal.
        assertEquals(1, products.getAdapter().getItemCount());
        assertEquals("Weeknight Recipes e-Book", text(row(deal, 0), R.id.play_list_name));
        deal.onBackPressed();
        assertTrue(deal.isFinishing());

        // A deep link opens through the manifest's intent filter.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.WEB_VIDEO_URL + "v-day-02"));
        // Asks the package manager which activity accepts a VIEW intent for this address, then
        // targets it by its class name.
        ActivityInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
        WatchScreenActivity link = open(view.setClassName(handler.packageName, handler.name));
        assertEquals("The Everyday Tote", text(link, R.id.title_name));
    }

    @Test
    public void variantPickAddsToCartAndUpdatesBothBadges() {
        logIn(newUser());
        // Stores a count of 5 that the badges must not show: after the first add both read 1.
        AppController.storeIntegerPreference("cart_count", 5);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until home hides its badge, a sign that home has fetched the cart and found none.
        waitFor(() -> !shown(home, R.id.notifyCount));  // home has fetched the (still missing) cart
        WatchScreenActivity watch = open("v-day-01");
        View sneaker = row(watch, 0);
        tap(sneaker.findViewById(R.id.cart));
        settle(100);
        pick(sneaker, "Size", "9");
        pick(sneaker, "Color", "Slate");
        assertEquals("$89.00", text(sneaker, R.id.product_amount2));

        addToCart(sneaker);
        assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());
        // The cart id after the first add, compared after the second add.
        String cartId = Utils.bigCommerceCartData.getId();
        assertEquals("1", text(watch, R.id.notifyCount));
        assertTrue(shown(watch, R.id.notifyCount));
        assertEquals("1", text(home, R.id.notifyCount));
        assertTrue(shown(home, R.id.notifyCount));

        addToCart(sneaker);  // the second add goes to the same cart
        assertEquals(cartId, Utils.bigCommerceCartData.getId());
        // The second add of the same variant raises its line's quantity to 2 instead of creating
        // another cart.
        assertEquals(2, Utils.bigCommerceCartData.getLine_items().getPhysical_items().get(0).getQuantity());
    }

    @Test
    public void productStockQuantityAndCombinationRules() {
        logIn(newUser());
        WatchScreenActivity watch = open("v-day-01");
        // The card holder's row shows the no-stock label, and its cart button is disabled.
        View holder = row(watch, 1);  // the card holder: tracked per product, none left
        assertEquals(View.VISIBLE, holder.findViewById(R.id.nostock).getVisibility());
        assertFalse(holder.findViewById(R.id.cart).isEnabled());

        View sneaker = row(watch, 0);
        tap(sneaker.findViewById(R.id.cart));
        settle(100);
        // A cleared quantity is asked for on add, and counts as 0 for minus and plus.
        ((TextView) sneaker.findViewById(R.id.numberquantity)).setText("");
        addToCart(sneaker);
        assertEquals("Please enter a quantity", ShadowToast.getTextOfLatestToast());
        tap(sneaker.findViewById(R.id.decrement));
        tap(sneaker.findViewById(R.id.increment));
        tap(sneaker.findViewById(R.id.decrement));
        // After minus, plus and minus on the cleared field the quantity reads 1, and plus then
        // gives 2.
        assertEquals("1", text(sneaker, R.id.numberquantity));
        tap(sneaker.findViewById(R.id.increment));
        assertEquals("2", text(sneaker, R.id.numberquantity));

        pick(sneaker, "Size", "9");
        // Size 9 with Sand is a pair no variant has, so the add is refused with a toast.
        pick(sneaker, "Color", "Sand");
        addToCart(sneaker);
        assertEquals("This option combination is not available", ShadowToast.getTextOfLatestToast());

        // A new pick for an option replaces its earlier one.
        pick(sneaker, "Size", "10");
        addToCart(sneaker);
        assertEquals("This item is out of stock", ShadowToast.getTextOfLatestToast());

        // More than the 3 in stock: the backend refuses, and the screen says so.
        pick(sneaker, "Size", "9");
        pick(sneaker, "Color", "Slate");
        ((TextView) sneaker.findViewById(R.id.numberquantity)).setText("4");
        addToCart(sneaker);
        assertEquals("Could not add the item to your cart", ShadowToast.getTextOfLatestToast());
        // No add has succeeded yet in this test, so the cart reset before each test is still null.
        assertNull(Utils.bigCommerceCartData);

        // An untracked product is never out of stock, even at level 0.
        View pillow = row(open("v-day-04"), 0);
        assertEquals(View.GONE, pillow.findViewById(R.id.nostock).getVisibility());
        tap(pillow.findViewById(R.id.cart));
        addToCart(pillow);
        assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picksStayWithTheirProductAndRowsAddWhatTheyShowAfterAMove() {
        logIn(newUser());
        WatchScreenActivity watch = open("v-day-06");
        View earbuds = row(watch, 1);
        tap(earbuds.findViewById(R.id.cart));
        settle(100);
        pick(earbuds, "Color", "White");
        // The second color pick replaces the first, so the cart line below carries Black.
        pick(earbuds, "Color", "Black");
        addToCart(earbuds);
        assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());
        assertEquals("Black", Utils.bigCommerceCartData.getLine_items().getPhysical_items().get(0).getOptions().get(0).getValue());
        // The lamp has no options: the earbuds' picks are not its own.
        View lamp = row(watch, 0);
        tap(lamp.findViewById(R.id.cart));
        settle(100);
        addToCart(lamp);
        assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());
        // Nor are they picks for the earbuds on another video: with none made there, no variant is added.
        View earbudsAgain = row(open("v-day-05"), 0);
        tap(earbudsAgain.findViewById(R.id.cart));
        settle(100);
        addToCart(earbudsAgain);
        assertEquals("This item is out of stock", ShadowToast.getTextOfLatestToast());

        // The tote appears at 0:20 and moves to the top row, above the card holder.
        watch = open("v-night-03");
        // About 22.1 s into the video, after the tote's appearance at 0:20 has moved it to the top
        // row.
        settle(22000);
        View tote = row(watch, 0);
        assertEquals("Canvas Tote Bag", text(tote, R.id.play_list_name));
        tap(tote.findViewById(R.id.cart));
        settle(100);
        tap(tote.findViewById(R.id.increment));
        addToCart(tote);
        assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());
        // The earbuds, the lamp and the tote each became one line of the same cart; the refused
        // earbuds added none.
        assertEquals(3, Utils.bigCommerceCartData.getLine_items().getPhysical_items().size());
    }

    /** Answers the LoginActivity the screen started for the request code as a successful login. */
    public static void logInThrough(Activity from, int requestCode, String email) {
        // The screen must have started LoginActivity for a result with the given request code.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The session is stored before the result arrives, so the screen finds the user logged in
        // when it handles the result.
        logIn(email);
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void loggedOutActionsLogInFirstThenGoOn() {
        WatchScreenActivity watch = open("v-day-02");
        tap(watch.findViewById(R.id.cart));
        // The cart icon uses request code 1007, and after the login the screen opens CartActivity.
        logInThrough(watch, 1007, "ada@example.com");
        assertEquals(CartActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> !watch.inAfterLoginMode);

        // Logging out again makes the next action go through login once more.
        AppController.storeBooleanPreferences("logged_in", false);
        tap(row(watch, 0).findViewById(R.id.cart));
        ShadowToast.reset();
        // A row's cart button uses request code 1004.
        logInThrough(watch, 1004, "ada@example.com");
        assertTrue(watch.inAfterLoginMode);
        waitFor(() -> !watch.inAfterLoginMode);  // the cart is refreshed, without a toast
        assertNull(ShadowToast.getLatestToast());

        AppController.storeBooleanPreferences("logged_in", false);
        tap(watch.findViewById(R.id.imgSave));
        // The save icon uses request code 1002; after login the save itself goes through.
        logInThrough(watch, 1002, "ada@example.com");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Video saved", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(watch.findViewById(R.id.imgSave));  // and unsaved again, leaving Ada's list as it was
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Video removed from saved videos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRemoveShareInfoAndBack() {
        logIn(newUser());
        WatchScreenActivity watch = open("v-day-03");
        ImageView save = watch.findViewById(R.id.imgSave);

        tap(save);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Video saved", ShadowToast.getTextOfLatestToast());
        // A saved video's icon gets a color filter, which is removed again when it is unsaved.
        assertNotNull(save.getColorFilter());
        ShadowToast.reset();
        tap(save);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Video removed from saved videos", ShadowToast.getTextOfLatestToast());
        assertNull(save.getColorFilter());
        AppController.storeStringPreferences("login_user_access_token", "");  // an expired session
        ShadowToast.reset();
        tap(save);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // After the token is cleared, saving fails and the toast says so.
        assertEquals("Could not save the video", ShadowToast.getTextOfLatestToast());

        tap(watch.findViewById(R.id.imgShare));
        // The share goes through a chooser, whose EXTRA_INTENT carries the SEND intent with the
        // text.
        Intent share = shadowOf(watch).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Check out this video - \"Slow Morning Coffee\". Watch it here: https://www.videoshop.example/video/v-day-03",
                share.getStringExtra(Intent.EXTRA_TEXT));

        tap(watch.findViewById(R.id.imgInfo));
        // The info icon shows the info panel, and a second tap hides it.
        assertTrue(shown(watch, R.id.layInfo));
        tap(watch.findViewById(R.id.imgInfo));
        assertFalse(shown(watch, R.id.layInfo));

        // Opened outside a series, back closes the screen.
        tap(watch.findViewById(R.id.back));
        assertTrue(watch.isFinishing());
    }
}
