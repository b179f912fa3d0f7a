/*
 * Drives StaticLibLoader, CDAlarmReceiver, CDFCMService and CDFirebaseCloudMessagingGlue under
 * Robolectric and checks the results through the shadow notification and alarm managers,
 * SharedPreferences, TestApp.engineCalls() and TestApp.logs(). A notification can name a channel
 * only after initChannels has created it, so most tests launch the activity and set up channels
 * first. A local notification goes from localNotificationRegister to an alarm and then to
 * CDAlarmReceiver, which posts it; a push enters through the service's start command, with its
 * extras as message fields. Queued work is finished by idling the main looper, and the icon
 * switch, which runs on its own thread, by polling the log.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.os.Looper;

import com.dorralio.nba2km.firebase.CDFCMService;
import com.dorralio.nba2km.firebase.CDFirebaseCloudMessagingGlue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/** Notification channels, local notifications, push messages, the push token and the silent icon switch. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPushTest {
    /**
     * Channel settings use keys with an index suffix, so this Bundle describes exactly one
     * channel, at index 0.
     */
    private static Bundle channels() {
        Bundle b = new Bundle();
        b.putString("ID0", "PUSH_CHANNEL_MISC");
        b.putString("NAME0", "Misc");
        b.putString("DESCRIPTION0", "d");
        return b;
    }

    private static ShadowNotificationManager notifications(Context c) {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Arguments alternate key and value; an odd count makes the last key read past the end of the
     * array and throw ArrayIndexOutOfBoundsException.
     */
    private static Intent push(String... keyValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        return intent;
    }

    @Test
    public void channelsAreCreatedFromTheBundle() {
        StaticLibLoader activity = TestApp.launch();
        ShadowNotificationManager shadow = notifications(activity);

        // An empty Bundle still yields one channel, so two are expected once the channel at index
        // 0 is added.
        activity.initChannels(new Bundle());
        assertEquals(1, shadow.getNotificationChannels().size());

        activity.initChannels(channels());
        assertEquals(2, shadow.getNotificationChannels().size());
        assertTrue(activity.isNotificationChannelEnabled("PUSH_CHANNEL_MISC"));
        assertFalse(activity.isNotificationChannelEnabled("PUSH_CHANNEL_UNKNOWN"));
        // An empty id counts as enabled while notifications are on. Once they are turned off
        // app-wide, both a known channel and null report disabled.
        assertTrue(activity.isNotificationChannelEnabled(""));

        shadow.setNotificationsEnabled(false);
        assertFalse(activity.isNotificationChannelEnabled("PUSH_CHANNEL_MISC"));
        assertFalse(activity.isNotificationChannelEnabled(null));
    }

    @Test
    public void localNotificationFiresThroughTheAlarm() {
        StaticLibLoader activity = TestApp.launch();
        activity.initChannels(channels());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager shadow = notifications(activity);

        long now = System.currentTimeMillis();
        // Here 0, 0, 0, 5 schedules the alarm 5000 ms ahead. The clock is read before and after
        // the call because the trigger time comes from the clock during the call.
        activity.localNotificationRegister("Practice is ready", "", "PUSH_CHANNEL_MISC", "high", 0, 0, 0, 5, false);
        long after = System.currentTimeMillis();
        // With 0, 0, 1, 0 and the final flag true, the alarm repeats every 60000 ms; the spelling
        // URGENT ends up as priority 1, the same as high.
        activity.localNotificationRegister("Season starts", "", "PUSH_CHANNEL_MISC", "URGENT", 0, 0, 1, 0, true);
        // Alarm ids start at 1 and are kept as a comma-joined list under the CD_ALARMS key, which
        // removeAll later empties.
        assertEquals("1,2", activity.getSharedPreferences("CD_ALARMS", 0).getString("CD_ALARMS", null));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= now + 5000 && alarm.getTriggerAtMs() <= after + 5000);
        assertEquals(60000, scheduled.get(1).getIntervalMs());

        alarms.fireAlarm(alarm);
        alarms.fireAlarm(scheduled.get(1));
        // Firing an alarm only sends its broadcast; the receivers run and post when the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadow.getNotification(1);
        assertNotNull(n);
        // The title is a fixed text, and the first argument of localNotificationRegister becomes
        // the body.
        assertEquals("Dorralio Game", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Practice is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("PUSH_CHANNEL_MISC", n.getChannelId());
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("PUSH_CHANNEL_MISC"));
        // Auto-cancel removes the notification when it is tapped, and the tap opens
        // StaticLibLoader.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // high maps to 1 (PRIORITY_HIGH), while a push with max maps to 2 (PRIORITY_MAX).
        assertEquals(1, n.priority);
        assertEquals(1, shadow.getNotification(2).priority);
        assertEquals(new ComponentName(activity, StaticLibLoader.class),
                shadowOf(n.contentIntent).getSavedIntent().getComponent());

        // Removing all cancels every scheduled alarm and clears posted notifications. It leaves
        // CD_ALARMS as an empty string instead of deleting the key.
        activity.localNotificationRemoveAll();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shadow.size());
        assertEquals("", activity.getSharedPreferences("CD_ALARMS", 0).getString("CD_ALARMS", null));

        // The receiver's own checks: no message, then no priority; nothing is posted.
        Intent noMessage = new Intent(activity, CDAlarmReceiver.class).putExtra("id", 7).putExtra("priority", "high");
        // Without a message the receiver logs the null and returns before building anything.
        new CDAlarmReceiver().onReceive(activity, noMessage);
        // Without a priority extra the failure is caught and logged as an onReceive Exception
        // line, so the call returns normally and nothing is posted.
        new CDAlarmReceiver().onReceive(activity, new Intent(activity, CDAlarmReceiver.class).putExtra("message", "x").putExtra("id", 8));
        assertEquals(0, shadow.size());
        List<String> lines = TestApp.logs("CDAlarmReceiver");
        assertTrue(lines.contains("CDAlarmReceiver.onReceive() message is null!"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("CDAlarmReceiver.onReceive Exception: ")));
    }

    @Test
    public void pushMessagePostsANotificationAndReportsArrival() {
        StaticLibLoader activity = TestApp.launch();
        activity.initChannels(channels());
        ShadowNotificationManager shadow = notifications(activity);

        // startCommand hands the intent to the service, and its extras act as the push's data
        // fields. The game is already running here, so the arrival report goes out at once.
        ServiceController<CDFCMService> service = Robolectric.buildService(CDFCMService.class,
                push("mp_message", "Your team is ready", "mp_priority", "max", "mp_channel_id", "PUSH_CHANNEL_MISC",
                        "deep_linking", "store", "url", "https://example.com/news", "mp_campaign_id", "c1",
                        "mp_message_id", "m1", "cd_message_id", "42"))
                .create().startCommand(0, 1);

        // The report joins cd_message_id and Running with a semicolon.
        assertTrue(TestApp.engineCalls().contains("deliverString(79, \"42;Running\")"));
        Notification n = shadow.getNotification(0);
        assertEquals("Your team is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("PUSH_CHANNEL_MISC", n.getChannelId());
        // max becomes priority 2, and the push sets sound attributes for notification use.
        assertEquals(2, n.priority);
        assertEquals(AudioAttributes.USAGE_NOTIFICATION, n.audioAttributes.getUsage());
        assertEquals(AudioAttributes.CONTENT_TYPE_SONIFICATION, n.audioAttributes.getContentType());

        // A tap opens StaticLibLoader with the deep link and the url.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(activity, StaticLibLoader.class), tap.getComponent());
        // deep_linking is passed on under the key general_deep_linking, while url and
        // mp_campaign_id keep their names.
        assertEquals("store", tap.getStringExtra("general_deep_linking"));
        assertEquals("https://example.com/news", tap.getStringExtra("url"));
        assertEquals("c1", tap.getStringExtra("mp_campaign_id"));

        // No mp_message: nothing is posted.
        service.withIntent(push("deep_linking", "store")).startCommand(0, 2);
        // There is still only one notification, because a push without mp_message posts nothing.
        assertEquals(1, shadow.size());

        // An unknown priority becomes high, and the default channel is used; a tap gives this push's own deep link.
        service.withIntent(push("mp_message", "Scrimmage tonight", "mp_priority", "urgent", "deep_linking", "arena")).startCommand(0, 3);
        assertEquals(1, shadow.getNotification(1).priority);
        assertEquals("PUSH_CHANNEL_MISC", shadow.getNotification(1).getChannelId());
        // Each notification's PendingIntent keeps its own extras, so the second push's arena does
        // not overwrite the first push's store.
        assertEquals("arena", shadowOf(shadow.getNotification(1).contentIntent).getSavedIntent().getStringExtra("general_deep_linking"));
        assertEquals("store", shadowOf(shadow.getNotification(0).contentIntent).getSavedIntent().getStringExtra("general_deep_linking"));
    }

    @Test
    public void pushTokenReachesTheEngine() {
        StaticLibLoader activity = TestApp.launch();

        // The token reaches the engine through a post to the main looper, so the looper is idled
        // after each onCreate.
        new CDFirebaseCloudMessagingGlue().onCreate(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        new CDFirebaseCloudMessagingGlue().onCreate(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> tokens = new ArrayList<>();
        for (String call : TestApp.engineCalls()) if (call.startsWith("deliverString(67, ")) tokens.add(call);
        assertEquals(2, tokens.size());
        // The token is 48 lowercase hex characters. A second onCreate delivers the same value, so
        // the token is kept between calls rather than made anew.
        assertTrue(tokens.get(0).matches("deliverString\\(67, \"[0-9a-f]{48}\"\\)"));
        assertEquals(tokens.get(0), tokens.get(1));

        // A new token from the messaging service goes to the engine and replaces the stored one.
        Robolectric.buildService(CDFCMService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t1")).create().startCommand(0, 1);
        new CDFirebaseCloudMessagingGlue().onCreate(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = TestApp.engineCalls();
        // The service delivers t1 when it arrives and stores it, and the following onCreate reads
        // the stored t1, so the last two engine calls both carry it.
        assertEquals("deliverString(67, \"t1\")", calls.get(calls.size() - 1));
        assertEquals("deliverString(67, \"t1\")", calls.get(calls.size() - 2));
    }

    @Test
    public void silentPushSwitchesTheLauncherIcon() throws InterruptedException {
        StaticLibLoader activity = TestApp.launch();
        PackageManager pm = activity.getPackageManager();
        ComponentName icon0 = new ComponentName(activity, "com.dorralio.nba2km.Icon0");
        ComponentName icon1 = new ComponentName(activity, "com.dorralio.nba2km.Icon1");

        // Four silent pushes: a valid index 1, a non-numeric value, a negative index and no
        // Chosen_Icon at all. Only the first carries cd_message_id, and its arrival report is sent
        // although nothing is shown.
        ServiceController<CDFCMService> service = Robolectric.buildService(CDFCMService.class,
                push("mp_silent", "true", "Chosen_Icon", "1", "cd_message_id", "7")).create().startCommand(0, 1);
        service.withIntent(push("mp_silent", "true", "Chosen_Icon", "abc")).startCommand(0, 2);
        service.withIntent(push("mp_silent", "true", "Chosen_Icon", "-1")).startCommand(0, 3);
        service.withIntent(push("mp_silent", "true")).startCommand(0, 4);
        assertTrue(TestApp.engineCalls().contains("deliverString(79, \"7;Running\")"));

        // Each switch runs about a second later on its own thread: wait for all four (a loaded host may be slow).
        long deadline = System.currentTimeMillis() + 60000;
        // The loop stops once the four expected log lines exist or 60 s have passed; after a
        // timeout, the assertions below show which switch is missing.
        while (TestApp.logs("CDAndroidJavaUtils").stream().filter(l -> l.startsWith("setIconIndexLW: Setting status for Icon [Icon1]")
                || l.startsWith("onMessageReceived(): Set Chosen_Icon") || l.startsWith("setIconIndexLW: Index out of range")
                || l.startsWith("onMessageReceived(): You must set")).count() < 4 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }

        // The chosen alias Icon1 is enabled and Icon0 is disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(icon1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(icon0));
        // Silent pushes post no notification, whatever their icon value.
        assertEquals(0, notifications(activity).size());
        List<String> lines = TestApp.logs("CDAndroidJavaUtils");
        assertTrue(lines.contains("onMessageReceived(): Set Chosen_Icon to a valid int please. You entered: abc"));
        // A negative index is rejected by the range check and a non-numeric one by parsing, so
        // neither moves the icon away from Icon1.
        assertTrue(lines.contains("setIconIndexLW: Index out of range: [-1]"));
        assertTrue(lines.contains("onMessageReceived(): You must set desired icon index in Chosen_Icon json field in push notification"));
    }
}
