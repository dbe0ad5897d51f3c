// Stand-in for the AWS Pinpoint SDK's PinpointManager (push campaigns and analytics). Nothing is sent
// anywhere: the notification client decides whether a push is a campaign push and whether the app is in the
// foreground; the session and analytics clients have nothing to deliver.
package com.amazonaws.mobileconnectors.pinpoint;

import android.content.Context;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.SessionClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;

public class PinpointManager {

    private final NotificationClient notificationClient;
    private final SessionClient sessionClient = new SessionClient();
    private final AnalyticsClient analyticsClient = new AnalyticsClient();

    public PinpointManager(Context context) {
        notificationClient = new NotificationClient(context);
    }

    public NotificationClient getNotificationClient() {
        return notificationClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public AnalyticsClient getAnalyticsClient() {
        return analyticsClient;
    }
}
