/*
 * Robolectric tests of the sign-in screens: one presses each IntroActivity button and checks which
 * screen starts, the other drives the landing page's WebView client by hand and checks when it
 * moves on to IntroActivity.
 */
package com.velrato;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.velrato.login.view.LoginActivity;
import com.velrato.signup.view.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.velrato.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens before sign-in: IntroActivity and the LandingPageActivity that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    static {
        // Runs when the class loads, so the stub API is up before any test starts an activity.
        StubApi.ensureStarted();
    }

    /**
     * Clicks the button, asserts the screen finishes itself, and returns the class name of the
     * activity it started next.
     */
    private String opens(Activity from, int button) {
        from.findViewById(button).performClick();
        assertTrue(from.isFinishing());
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signInAndSignUpOpenTheirScreens() {
        // Each button gets a fresh IntroActivity, since the first click finishes the screen it was
        // made on.
        assertEquals(LoginActivity.class.getName(),
                opens(Robolectric.buildActivity(IntroActivity.class).setup().get(), R.id.button_sign_in));
        assertEquals(SignUpActivity.class.getName(),
                opens(Robolectric.buildActivity(IntroActivity.class).setup().get(), R.id.button_sign_up));
    }

    @Test
    public void landingPageOpensIntroOnceAValidatedPageFinishes() {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        WebView web = landing.findViewById(R.id.webView1);
        ShadowWebView page = shadowOf(web);
        assertEquals("https://demo.example/calculator/", page.getLastLoadedUrl());

        // Finishing the first page hides the progress view yet starts nothing, since this URL is
        // not a validated one.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        assertEquals(View.GONE, landing.findViewById(R.id.progressDialog).getVisibility());
        assertNull(shadowOf(landing).getNextStartedActivity());

        // The options menu as the window would build it (Robolectric shows no panel).
        Menu menu = new PopupMenu(landing, web).getMenu();
        // The first menu item is checked to reload the WebView exactly once.
        landing.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(1, page.getReloadInvocations());

        // The page moves on to a validated one, which loads.
        page.performSuccessfulPageLoadClientCallbacks();
        // The validated URL goes through shouldOverrideUrlLoading; idle then lets the loaded
        // page's callbacks run before the start is checked.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.northwind.example/validated?user=ada");
        idle();
        assertEquals(IntroActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(landing.isFinishing());
    }
}
