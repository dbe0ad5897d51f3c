/*
 * Opens the two store web screens in Robolectric and feeds the store's page changes into their
 * WebViewClient, to see when each screen finishes and with what result. open builds a screen and
 * waits until it either loads its first URL or finishes. storeGoesTo then feeds later URLs in as
 * if the page navigated. Both tests sign in a new user first, since the first URL loaded carries a
 * token.
 */
package com.velrato;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.velrato.app.AppController;
import com.velrato.watchscreen.view.WatchScreenActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.velrato.Screens.idle;
import static com.velrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store in a WebView: checkout and orders, signed in through the backend's token. */
@RunWith(RobolectricTestRunner.class)
public class StoreWebViewTest {

    static {
        // StubApi must start before any app class reads the backend URL.
        StubApi.ensureStarted();
    }

    private static final String STORE = "https://store.northwind.example/";

    /**
     * Returns the WebView, and also the activity through the one-slot opened array, so callers can
     * check isFinishing and the result code. The wait stops early when the screen finishes without
     * loading anything.
     */
    private static WebView open(Class<? extends Activity> screen, Activity[] opened) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        opened[0] = activity;
        WebView web = activity.findViewById(R.id.webView1);
        waitFor(() -> activity.isFinishing() || shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    /** The store moves the page on to url, which then finishes loading. */
    private static void storeGoesTo(WebView web, String url) {
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();  // loads from now on finish
        // Calls the screen's own WebViewClient as the WebView would on a navigation. Its return
        // value is not checked, only the screen's reaction.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // Runs what the client posted, such as a finish, before the caller checks.
        idle();
    }

    @Test
    public void checkoutSignsInAndEndsOnOrderOrLoginPages() {
        WatchScreenActivityTest.logIn(WatchScreenActivityTest.newUser());
        Activity[] checkout = new Activity[1];
        WebView web = open(CheckoutWebViewActivity.class, checkout);
        // The first page loaded is a login/token/ address under STORE, which signs the store in
        // with the backend's token.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(STORE + "login/token/"));

        checkout[0].findViewById(R.id.more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric does not show the popup, so its item listener is called with the reload item
        // directly. The WebView's reload count must then be one.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.cmdReload));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        storeGoesTo(web, STORE + "checkout");
        // A plain checkout page keeps the screen open; only the order confirmation that follows
        // ends it, with RESULT_OK.
        assertFalse(checkout[0].isFinishing());
        storeGoesTo(web, STORE + "checkout/order-confirmation/1001");
        assertTrue(checkout[0].isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(checkout[0]).getResultCode());

        // A second checkout in the same run ends on the store's login page.
        web = open(CheckoutWebViewActivity.class, checkout);
        // The store's login page ends this checkout as cancelled.
        storeGoesTo(web, STORE + "login.php?from=checkout");
        assertTrue(checkout[0].isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout[0]).getResultCode());

        AppController.storeStringPreferences("login_user_access_token", "");  // no token comes back
        // With no token the screen finishes as soon as it opens, which also ends open's wait.
        open(CheckoutWebViewActivity.class, checkout);
        assertTrue(checkout[0].isFinishing());
    }

    @Test
    public void ordersAreTitledAndEndOnTheLoginPage() {
        WatchScreenActivityTest.logIn(WatchScreenActivityTest.newUser());
        Activity[] orders = new Activity[1];
        WebView web = open(BigCommerceWebViewActivity.class, orders);
        // The orders screen sets its own title.
        assertEquals("My Orders", ((TextView) orders[0].findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(STORE + "login/token/"));
        storeGoesTo(web, STORE + "account.php?action=order_status");
        // The order status page keeps the screen open, while the login page ends it as cancelled.
        assertFalse(orders[0].isFinishing());
        storeGoesTo(web, STORE + "login.php");
        assertTrue(orders[0].isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(orders[0]).getResultCode());
    }
}
