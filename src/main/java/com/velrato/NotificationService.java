/*
 * Receives GCM pushes and passes each one to the Pinpoint notification client. A push it handles
 * as a campaign push is rebroadcast inside the app when the app is in the foreground. Otherwise
 * its title and body are saved to preferences for later display. Pushes it does not handle are
 * only logged. getTitle and getMessage read the same bundle keys, with fallbacks, for whoever
 * receives the broadcast.
 */
package com.velrato;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velrato.app.AppController;
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;
import com.google.android.gms.gcm.GcmListenerService;

public class NotificationService extends GcmListenerService {

    public static final String INTENT_SNS_NOTIFICATION_FROM = "from";
    public static final String INTENT_SNS_NOTIFICATION_DATA = "data";
    public static final String ACTION_PUSH_NOTIFICATION = "push-notification";
    public static final String LOGTAG = NotificationService.class.getSimpleName();

    public static String getTitle(Bundle data) {
        // Uses a fixed default title when the push has no Pinpoint title key.
        return data.containsKey("pinpoint.notification.title") ? data.getString("pinpoint.notification.title") : "Northwind";
    }

    public static String getMessage(Bundle data) {
        // A "default" key wins over the Pinpoint body; with neither present, the result is an
        // empty string.
        return data.containsKey("default") ? data.getString("default") : data.getString("pinpoint.notification.body", "");
    }

    private void broadcast(String from, Bundle data) {
        Intent intent = new Intent(ACTION_PUSH_NOTIFICATION);
        intent.putExtra(INTENT_SNS_NOTIFICATION_FROM, from);
        intent.putExtra(INTENT_SNS_NOTIFICATION_DATA, data);
        // LocalBroadcastManager keeps the intent inside this process; receivers must register for
        // ACTION_PUSH_NOTIFICATION and read the bundle under "data".
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(LOGTAG, "From:" + from);
        Log.d(LOGTAG, "Data:" + data.toString());

        // Depends on AppController.pinpointManager having been set up before any push arrives.
        NotificationClient.CampaignPushResult pushResult = AppController.pinpointManager.getNotificationClient().handleGCMCampaignPush(from, data, getClass());
        if (!NotificationClient.CampaignPushResult.NOT_HANDLED.equals(pushResult)) {
            // The push notification was handled as a campaign push
            if (NotificationClient.CampaignPushResult.APP_IN_FOREGROUND.equals(pushResult)) {
                // The app is in the foreground, so broadcast the push
                // notification data to any registered receivers
                broadcast(from, data);
            } else {
                // Otherwise keep title and body for later display
                try {
                    // A missing key stores null; any failure while storing is only printed, and
                    // the push is still treated as handled.
                    AppController.storeStringPreferences("push_title", data.getString("pinpoint.notification.title"));
                    AppController.storeStringPreferences("push_message", data.getString("pinpoint.notification.body"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
