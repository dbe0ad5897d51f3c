// Stand-in for the AWS Pinpoint SDK's targeting.notification.NotificationClient. A push is a campaign push
// when its data has a key starting with "pinpoint." (e.g. "pinpoint.campaign.campaign_id"); anything else is
// NOT_HANDLED. For a campaign push the result is APP_IN_FOREGROUND while an activity of the app is resumed
// (tracked with ActivityLifecycleCallbacks); otherwise a plain notification with the
// "pinpoint.notification.title"/"pinpoint.notification.body" values is posted and the result is
// APP_IN_BACKGROUND.
package com.amazonaws.mobileconnectors.pinpoint.targeting.notification;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class NotificationClient {

    public enum CampaignPushResult {
        NOT_HANDLED,
        APP_IN_FOREGROUND,
        APP_IN_BACKGROUND
    }

    private static final String CHANNEL_ID = "PINPOINT.NOTIFICATION";

    private final Context context;
    private int resumedActivities;

    public NotificationClient(Context context) {
        this.context = context.getApplicationContext();
        ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivities++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedActivities--;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Both from and serviceClass are ignored here, and no open event is recorded; the Pinpoint SDK
     * builds the notification's tap action around serviceClass, while this stub's notification
     * opens the app's launch activity directly.
     */
    public CampaignPushResult handleGCMCampaignPush(String from, Bundle data, Class<?> serviceClass) {
        boolean campaign = false;
        for (String key : data.keySet()) {
            campaign |= key.startsWith("pinpoint.");
        }
        if (!campaign) {
            return CampaignPushResult.NOT_HANDLED;
        }
        if (resumedActivities > 0) {
            return CampaignPushResult.APP_IN_FOREGROUND;
        }
        showNotification(data.getString("pinpoint.notification.title"), data.getString("pinpoint.notification.body"));
        return CampaignPushResult.APP_IN_BACKGROUND;
    }

    private void showNotification(String title, String body) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
