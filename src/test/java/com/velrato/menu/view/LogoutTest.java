/*
 * Follows one user through launch, e-mail sign-in, added Google and Facebook sessions, the menu's
 * logout row and its confirmation, then checks that every session is gone and that signing in
 * again makes the next launch open home. Order matters here: the splash launch runs first, the
 * intent that login starts is reused to open home, and the menu is opened only after home's first
 * day reply.
 */
package com.velrato.menu.view;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.velrato.R;
import com.velrato.SplashActivityTest;
import com.velrato.StubApi;
import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.home.view.MainActivity;
import com.velrato.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static com.velrato.Screens.idle;
import static com.velrato.Screens.waitFor;
import static com.velrato.Screens.waitForStart;
import static com.velrato.SignInSteps.dialogMessage;
import static com.velrato.SignInSteps.poolUser;
import static com.velrato.SignInSteps.press;
import static com.velrato.SignInSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    static {
        StubApi.ensureStarted();
    }

    @Test
    public void logoutFromTheMenuSignsOutEverywhereAndOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // launch returns the class name of the screen the splash opens, which is checked at the
        // end.
        SplashActivityTest.launch();  // the install's first launch
        poolUser("ada@example.com", "Secret123", "Ada Moreno");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name, "ada@example.com");
        type(login, R.id.password, "Secret123");
        login.findViewById(R.id.button_sign_in).performClick();
        // The intent login starts; it is reused below to open home as login would.
        Intent home = waitForStart(login);
        // Signed in to Google and Facebook as well.
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Gives Google and Facebook each a signed-in session for logout to clear; the Facebook
        // token expires 60 s from now.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("email", "ada@example.com")
                .putExtra("displayName", "Ada Moreno"));
        AccessToken.setCurrentAccessToken(new AccessToken("t", "1", new Date(System.currentTimeMillis() + 60000)));

        // newInstance keeps one fragment in a static field; a fragment of an earlier test's activity can't be re-added.
        MenuListingFragment.current = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The first day reply shows the day list in the frame, so the menu is opened after it.
        waitFor(() -> main.findViewById(R.id.sponsored_recycler) != null);
        main.findViewById(R.id.profile).performClick();
        idle();
        RecyclerView rows = main.findViewById(R.id.myList);
        // Row 3 of the menu is logout, and it asks for confirmation first.
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(main.getString(R.string.logout_warning), dialogMessage());
        // Confirming the dialog logs out.
        press(AlertDialog.BUTTON_POSITIVE);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // isFromLogout makes back from login lead home, as LoginActivityTest checks.
        assertTrue(next.getBooleanExtra("isFromLogout", false));
        assertTrue(main.isFinishing());
        assertFalse(AppController.getBooleanPreference("logged_in", false));
        // The stored token is cleared to empty.
        assertEquals("", AppController.getStringPreference("login_user_access_token", ""));
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertNull(AccessToken.getCurrentAccessToken());
        // The cached logins of the identity pool are emptied too.
        assertTrue(new CognitoCachingCredentialsProvider(app, Utils.AWS_IDENTITY_POOL_ID, Utils.COGNITO_REGION_ID)
                .getLogins().isEmpty());
        // The pool session is gone: a wrong password no longer gets in.
        login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.user_name, "ada@example.com");
        type(login, R.id.password, "Wrong1234");
        login.findViewById(R.id.button_sign_in).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(login.getString(R.string.login_unsucc), dialogMessage());

        // Signed in again, the next launch opens home still signed in.
        type(login, R.id.password, "Secret123");
        login.findViewById(R.id.button_sign_in).performClick();
        waitForStart(login);
        // The next splash launch goes straight to home, with the user still signed in.
        assertEquals(MainActivity.class.getName(), SplashActivityTest.launch());
        assertTrue(AppController.getBooleanPreference("logged_in", false));
    }
}
