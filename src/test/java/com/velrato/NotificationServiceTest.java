/*
 * Robolectric tests of NotificationService: push builds a start intent from key-value pairs and
 * runs the service, and the tests check that a campaign push shows a dialog while home is open and
 * is stored as preferences otherwise.
 */
package com.velrato;

import android.app.Dialog;
import android.content.Intent;

import com.velrato.app.AppController;
import com.velrato.home.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.velrato.Screens.idle;
import static com.velrato.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Pushes reach NotificationService as GCM delivers them: as the start intent's extras. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    static {
        StubApi.ensureStarted();
    }

    /**
     * Takes keys and values in turns; an odd count throws ArrayIndexOutOfBoundsException at the
     * last key.
     */
    private static void push(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "pinpoint-sender");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Creates the service and delivers the intent with flags 0 and start id 1, then idles so
        // posted work ends.
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        idle();
    }

    @Test
    public void aCampaignPushWhileHomeIsOpenIsShownInADialogAnyOtherIgnored() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // No campaign id key, so no dialog is shown.
        push("title", "Not a campaign", "message", "Ignored");
        assertNull(ShadowDialog.getLatestDialog());

        push("pinpoint.campaign.campaign_id", "c-1", "pinpoint.notification.title", "Flash sale",
                "pinpoint.notification.body", "Half price tonight");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(texts(shown.getWindow().getDecorView()).containsAll(Arrays.asList("Flash sale", "Half price tonight")));
        // Shown in the foreground, the push is not also stored as push_title.
        assertNull(AppController.getStringPreference("push_title", null));

        // Without a title the app's fallback shows; a "default" message wins over the body.
        push("pinpoint.campaign.campaign_id", "c-2", "pinpoint.notification.body", "Body", "default", "Hello");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .containsAll(Arrays.asList("Northwind", "Hello")));
    }

    @Test
    public void aCampaignPushInTheBackgroundIsStored() {
        // No activity is set up in this test, so the push counts as arriving in the background.
        push("pinpoint.campaign.campaign_id", "c-1", "pinpoint.notification.title", "Flash sale",
                "pinpoint.notification.body", "Half price tonight");
        assertEquals("Flash sale", AppController.getStringPreference("push_title", null));
        assertEquals("Half price tonight", AppController.getStringPreference("push_message", null));
        // Stored only: no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
