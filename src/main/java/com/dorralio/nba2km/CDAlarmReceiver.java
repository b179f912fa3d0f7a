/*
 * Shows a notification when an alarm broadcast arrives. onReceive reads the message, priority,
 * channel ID and notification id from the intent extras. It then builds a notification whose tap
 * opens StaticLibLoader and posts it through a NotificationManager cached on the receiver. A
 * partial wake lock is held while this runs, and any Exception is logged so the lock is still
 * released.
 */
package com.dorralio.nba2km;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.ey1;
import unnamed.gy1;

public class CDAlarmReceiver extends BroadcastReceiver {
    private static final boolean DEBUG = false;
    private final static String TAG = "CDAlarmReceiver";

    private NotificationManager mNotificationManager;

    /**
     * Maps lower-case priority names from the alarm extras to Notification priority constants;
     * names not in the map fall back to PRIORITY_HIGH.
     */
    private final static Map<String,Integer> mPriority = createPriorityMap();

    private static Map<String,Integer> createPriorityMap() {
        Map<String,Integer> result = new HashMap<String,Integer>();
        result.put("max", Notification.PRIORITY_MAX);
        result.put("high", Notification.PRIORITY_HIGH);
        result.put("default", Notification.PRIORITY_DEFAULT);
        result.put("low", Notification.PRIORITY_LOW);
        result.put("min", Notification.PRIORITY_MIN);
        return result;
    }

    // Notification builder without a channel ID.
    private gy1 deprecatedNotificationBuilder(Context context) {
        return new gy1(context, null);
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        PowerManager powerManager = (PowerManager) aContext.getSystemService(aContext.POWER_SERVICE);
        // Keeps the CPU running while the notification is built; it is released after the try
        // block, including when an Exception was caught.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wakeLock.acquire();

        try {
            // get Bundle with extra data associated with the alarm
            Bundle notificationBundle = aIntent.getExtras();
            
            // Extract notification properties
            String message = notificationBundle.getString("message");
            String priority = notificationBundle.getString("priority");
            String channelID = notificationBundle.getString("channelID");
            // A missing id extra reads as 0, so such alarms share id 0 and replace each other.
            int id = notificationBundle.getInt("id");

            // A null message posts nothing and only logs.
            if (message != null) {
                // create intent and PendingIntent to load game when the alarm is pushed
                Intent intent = new Intent(aContext, StaticLibLoader.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing StaticLibLoader to the front
                // instead of stacking a new instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse one
                // PendingIntent, updated with the newest intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(aContext, 0, intent,
                                                                        PendingIntent.FLAG_UPDATE_CURRENT |
                                                                        PendingIntent.FLAG_IMMUTABLE);

                // Set up the notification
                gy1 builderWithBuilderAccessor =
                    new gy1(aContext, channelID);
                    
                // Resolves the app_name string by name at runtime from this package's resources.
                builderWithBuilderAccessor.e = gy1.b(aContext.getString(aContext.getResources().getIdentifier("app_name", "string", aContext.getPackageName())));
                builderWithBuilderAccessor.f = gy1.b(message);
                builderWithBuilderAccessor.f(Notification.FLAG_AUTO_CANCEL, true);
                builderWithBuilderAccessor.h(0xff0000, 300, 2000); // red
                builderWithBuilderAccessor.g = pendingIntent;
                // Lookup is case-insensitive through Locale.ROOT, so "Low" maps to PRIORITY_LOW
                // and "urgent" to PRIORITY_HIGH.
                builderWithBuilderAccessor.j = mPriority.containsKey(priority.toLowerCase(Locale.ROOT)) ? mPriority.get(priority.toLowerCase(Locale.ROOT)) : Notification.PRIORITY_HIGH;

                ey1 bigTextStyle = new ey1();
                bigTextStyle.b = (gy1.b(message));
                builderWithBuilderAccessor.i(bigTextStyle);

                // Android O requires a notification channel
                builderWithBuilderAccessor.t = channelID;

                // Logo icon
                int logoIconID = aContext.getResources().getIdentifier("ic_silhouette", "mipmap", aContext.getPackageName());
                builderWithBuilderAccessor.w.icon = logoIconID;

                // Tint with the notification color
                int notificationColorID = aContext.getResources().getIdentifier("cd_notification_color", "color", aContext.getPackageName());
                // The color resource is also found by name, then read through the context.
                int notificationColor = aContext.getColor(notificationColorID);
                builderWithBuilderAccessor.r = (notificationColor);

                // Notification manager creates the notifications
                if(mNotificationManager == null) {
                    // Fetched on first use and kept for later broadcasts handled by this receiver
                    // instance.
                    mNotificationManager =
                            (NotificationManager)aContext.getSystemService(aContext.NOTIFICATION_SERVICE);
                }
                // Posting with an id already shown replaces that earlier notification.
                mNotificationManager.notify(id, builderWithBuilderAccessor.a());
            } else {
                Log.e(TAG, "CDAlarmReceiver.onReceive() message is null!");
            }
        } catch (Exception ex) {
            Log.e(TAG, "CDAlarmReceiver.onReceive Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
        wakeLock.release();
    }
}
