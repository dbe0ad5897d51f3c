/*
 * Checks SettingsActivity's version text and its privacy-policy row, which starts WebViewActivity.
 * It then drives that page's WebViewClient by hand: a loading dialog shows between page start and
 * finish, overridden URLs load in the same view, and an SSL error raises a dialog. The dialog's
 * two buttons both answer the error with cancel.
 */
package com.velrato.settings.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.WebViewActivity;
import com.velrato.views.LoadingProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.velrato.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static {
        StubApi.ensureStarted();
    }

    @Test
    public void settingsShowsTheVersionAndOpensThePrivacyPolicyPage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The version shown is the literal 3.4.8.
        assertEquals("3.4.8", ((TextView) settings.findViewById(R.id.app_version_no)).getText().toString());
        settings.findViewById(R.id.privacy_policy).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());

        // The page is built from the intent Settings started, so its extras drive the title and
        // the URL.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals(page.getString(R.string.privacy_policy),
                ((TextView) page.findViewById(R.id.tool_bar_title)).getText().toString());
        WebView web = page.findViewById(R.id.web_view);
        String url = page.getString(R.string.web_url);
        // The web view loads the web_url string resource on creation.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.onPageStarted(web, url, null);
        // onPageStarted shows a LoadingProgressDialog, which getLatestDialog returns as the newest
        // dialog, and onPageFinished hides it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof LoadingProgressDialog && progress.isShowing());
        client.onPageFinished(web, url);
        assertFalse(progress.isShowing());
        // Returning true means the client handles the URL itself, which it does by loading it into
        // the same web view.
        assertTrue(client.shouldOverrideUrlLoading(web, url + "#cookies"));
        assertEquals(url + "#cookies", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anSslErrorIsCancelledWhicheverButtonIsTapped() {
        // Built without an intent, since SSL handling doesn't depend on the page's extras.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        List<String> answers = new ArrayList<>();
        // Records which of proceed and cancel the page calls, in order.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // One round per button; each round raises a fresh error and so a fresh dialog.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(page.getString(R.string.error_dialog_message), shadowOf(ask).getMessage().toString());
            // Only earlier rounds have answered so far, so the dialog itself gives no answer
            // before its button is tapped.
            assertTrue(answers.size() < 2 && ask.isShowing());
            ask.getButton(button).performClick();
            // Runs click handling posted to the main looper, so the answer is recorded before the
            // next round.
            idle();
        }
        // Both buttons lead to cancel, and proceed is never called.
        assertEquals(java.util.Arrays.asList("cancel", "cancel"), answers);
    }
}
