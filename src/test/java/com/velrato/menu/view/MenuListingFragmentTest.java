/*
 * Opens MainActivity against the stub API, waits for the day list, taps the profile icon and
 * checks the menu's rows. Logged out, the first two rows start LoginActivity for a result and open
 * their screen only after a RESULT_OK reply, while Settings opens directly. Logged in, the rows
 * open their screens at once. The menu's no-connection layout stays up until a refresh finds a
 * network. openMenu sets the shared main field that tapRow reads, so each test must call openMenu
 * before tapRow.
 */
package com.velrato.menu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrato.BigCommerceWebViewActivity;
import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.app.AppController;
import com.velrato.home.view.MainActivity;
import com.velrato.login.view.LoginActivity;
import com.velrato.savedvideos.view.SavedVideosActivity;
import com.velrato.settings.view.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.velrato.Screens.idle;
import static com.velrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu the profile icon shows in MainActivity's frame. */
@RunWith(RobolectricTestRunner.class)
public class MenuListingFragmentTest {

    static {
        // The stub API is started in the static initializer, so it is already up before any test
        // builds an activity.
        StubApi.ensureStarted();
    }

    /**
     * Replaced on every openMenu call; tapRow reads started activities from this activity's
     * shadow.
     */
    private MainActivity main;

    @Before
    @After
    public void forgetTheMenu() {
        // newInstance keeps one fragment in a static field; one left attached to another
        // test's activity can't be re-added, so it is forgotten before and after each test.
        MenuListingFragment.current = null;
    }

    private RecyclerView openMenu() {
        // Opens the menu with no extra setup step before the tap.
        return openMenu(() -> { });
    }

    /**
     * beforeTap runs after the day list exists but before the profile tap, so state the menu reads
     * when it opens can be changed first; the connectivity test uses it to drop the network.
     */
    private RecyclerView openMenu(Runnable beforeTap) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first day reply shows the day list in the frame, so the menu is opened after it.
        waitFor(() -> main.findViewById(R.id.sponsored_recycler) != null);
        beforeTap.run();
        main.findViewById(R.id.profile).performClick();
        // Drains the main looper so the menu's fragment transaction and row layout finish before
        // the list is looked up.
        idle();
        return main.findViewById(R.id.myList);
    }

    private Intent tapRow(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, so a
        // position past the rows shown fails here.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns the next started intent, or null if the tap started none; the logged-out loop
        // ignores this value.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void loggedOutRowsAskForLoginThenOpenTheirScreen() {
        RecyclerView rows = openMenu();
        // Logged out, the menu has three rows: two that need login, then Settings.
        assertEquals(3, rows.getAdapter().getItemCount());
        ShadowActivity host = shadowOf(main);

        // Each entry holds a row position, the request code LoginActivity must be started with,
        // and the screen expected after login; for example, row 0 expects code 1005 and then
        // SavedVideosActivity.
        Object[][] rowsAndScreens = {{0, 1005, SavedVideosActivity.class}, {1, 1006, BigCommerceWebViewActivity.class}};
        for (Object[] row : rowsAndScreens) {
            tapRow(rows, (Integer) row[0]);
            ShadowActivity.IntentForResult login = host.getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(row[1], login.requestCode);
            // Feeds RESULT_OK back to the activity under the login request, which must then start
            // the row's own screen.
            host.receiveResult(login.intent, Activity.RESULT_OK, null);
            assertEquals(((Class<?>) row[2]).getName(), host.getNextStartedActivity().getComponent().getClassName());
        }

        // Settings needs no login, so its tap starts SettingsActivity directly.
        assertEquals(SettingsActivity.class.getName(), tapRow(rows, 2).getComponent().getClassName());
    }

    @Test
    public void loggedInRowsOpenTheirScreensAndLogoutShows() {
        // The token and the logged_in flag are both stored before openMenu builds the activity, so
        // the menu opens in its logged-in form.
        AppController.storeStringPreferences("login_user_access_token", StubApi.token("ada@example.com", "Ada Moreno"));
        AppController.storeBooleanPreferences("logged_in", true);
        RecyclerView rows = openMenu();
        // Logged in, the menu has one row more than when logged out.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(SavedVideosActivity.class.getName(), tapRow(rows, 0).getComponent().getClassName());
        Intent orders = tapRow(rows, 1);
        assertEquals(BigCommerceWebViewActivity.class.getName(), orders.getComponent().getClassName());
        // With a default of 0, this fails if the orders intent lacks the type extra.
        assertEquals(1113, orders.getIntExtra("type", 0));
    }

    @Test
    public void noConnectionLayoutAndItsRefreshButtonWorkBothWays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the tap, so the menu opens in its offline state.
        RecyclerView rows = openMenu(() -> shadowOf(cm).setActiveNetworkInfo(null));
        View noConnection = main.findViewById(R.id.no_connectivity_layout);
        assertEquals(View.VISIBLE, noConnection.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_layout).getVisibility());

        main.findViewById(R.id.btn_refresh).performClick();
        // A refresh while still offline leaves the no-connection layout showing.
        assertEquals(View.VISIBLE, noConnection.getVisibility());

        // A connected Wi-Fi network lets the next refresh hide the offline layout and show the
        // rows.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.findViewById(R.id.btn_refresh).performClick();
        assertEquals(View.GONE, noConnection.getVisibility());
        assertTrue(rows.isShown());
    }
}
