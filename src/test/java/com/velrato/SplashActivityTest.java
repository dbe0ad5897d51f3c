/*
 * Drives SplashActivity through Robolectric and checks which screen it starts: the walkthrough on
 * a first launch, then the home screen, and home at once for a user with a signed-in session. Each
 * case sets and reads app preferences through AppController, which the splash screen reads to
 * decide and updates as it goes.
 */
package com.velrato;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.velrato.app.AppController;
import com.velrato.home.view.MainActivity;
import com.velrato.login.view.LoginActivity;
import com.velrato.stubs.StubTokens;
import com.velrato.walkthrough.view.WalkThroughActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.velrato.Screens.waitForStart;
import static com.velrato.SignInSteps.poolUser;
import static com.velrato.SignInSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    static {
        // Starts the backend StubApi serves before any app class reads its URL.
        StubApi.ensureStarted();
    }

    /** Launches the splash screen and returns the screen it opens once its checks are done. */
    public static String launch() {
        // setup runs create, start and resume. Idling the looper for one second lets the splash
        // screen's delayed work run, and then waitForStart polls for up to ten seconds for the
        // activity it starts.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return waitForStart(splash).getComponent().getClassName();
    }

    @Test
    public void firstLaunchResetsAndAGuestSeesTheWalkthroughOnlyOnce() {
        // A logged_in flag left over from before; a first launch must clear it.
        AppController.storeBooleanPreferences("logged_in", true);
        assertEquals(WalkThroughActivity.class.getName(), launch());
        assertFalse(AppController.getBooleanPreference("logged_in", false));
        // A first launch stores a guest identity id; the empty default stands for none.
        String guestId = AppController.getStringPreference("aws_guest_identity_id", "");
        assertNotEquals("", guestId);

        // Showing the walkthrough once is what lets the next launch skip it.
        Robolectric.buildActivity(WalkThroughActivity.class).setup();
        assertEquals(MainActivity.class.getName(), launch());
        // The second launch keeps the stored guest identity rather than making a new one.
        assertEquals(guestId, AppController.getStringPreference("aws_guest_identity_id", ""));
    }

    @Test
    public void aSignedInUsersSessionOpensHome() {
        AppController.storeBooleanPreferences("is_first_launch", true);
        // Signs in through the login screen itself, so the SDK holds a session for the account.
        poolUser("ada@example.com", "Secret123", "Ada Moreno");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        type(login, R.id.user_name, "ada@example.com");
        type(login, R.id.password, "Secret123");
        login.findViewById(R.id.button_sign_in).performClick();
        waitForStart(login);
        // With the stored token cleared, finding the email in it after launch shows the splash
        // screen fetched a fresh token from the session.
        AppController.storeStringPreferences("login_user_access_token", "");

        // Straight home, though the walkthrough was never seen, with no guest identity made.
        assertEquals(MainActivity.class.getName(), launch());
        assertEquals("", AppController.getStringPreference("aws_guest_identity_id", ""));
        // The token is read as JSON, and its email claim must name the signed-in user.
        JsonObject token = StubTokens.read(AppController.getStringPreference("login_user_access_token", ""));
        assertEquals("ada@example.com", token.get("email").getAsString());
    }
}
