/*
 * Receives Firebase Cloud Messaging pushes and new registration tokens, forwards strings to native
 * code, and posts system notifications. onMessageReceived reads the data map in three steps. A
 * cd_message_id value goes to DeliverString. A four-character mp_silent value schedules a delayed
 * launcher-icon switch through setIconIndexLW. An mp_message value posts a notification through
 * createNotification. DeliverString calls native code directly when the shared library is loaded,
 * and otherwise queues the string with LifeCycleEvents. The instance fields dataMessage and
 * notificationIdCounter are shared by onMessageReceived and the notification code, and the counter
 * supplies each notification's id and request code.
 */
package com.dorralio.nba2km.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.dorralio.nba2km.CDAndroidNativeCalls;
import com.dorralio.nba2km.LifeCycleEvents;
import com.dorralio.nba2km.StaticLibLoader;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.BigTextStyle;
import unnamed.LogHelper;
import unnamed.NotificationBuilder;

public class CDFCMService extends FirebaseMessagingService {
    /**
     * Log tag that getTag returns; CDFirebaseCloudMessagingGlue logs under the same string.
     */
    private final static String TAG = "CDAndroidJavaUtils";
    private static final boolean DEBUG = false;
    /**
     * Data-map key whose value, with ";Running" appended, is forwarded to native code as event
     * type 79.
     */
    private static final String pushNotificationMessageIdKey = "cd_message_id";

    private NotificationManager mNotificationManager;
    /**
     * Read as the PendingIntent request code and then post-incremented by notify, so successive
     * notifications get ids 0, 1, 2 and do not replace one another. As an instance field it starts
     * again at 0 whenever a new service instance is created.
     */
    private int notificationIdCounter = 0;
    /**
     * Set only when a data message carries mp_message. onMessageReceived posts a notification only
     * while it is true, then clears it.
     */
    private boolean dataMessage = false;

    /**
     * Maps lower-case priority words to Notification priority constants; built once when the class
     * loads.
     */
    private static final Map<String, Integer> mPriority = createPriorityMap();

    /**
     * Direct native delivery is tried only when the shared library is loaded and data is
     * non-empty, and success returns at once. An UnsatisfiedLinkError or any other exception falls
     * through to the queue call. Null or empty data also reaches the queue call, unchanged.
     */
    private void DeliverString(int eventType, String data) {
        // check if running
        if (LifeCycleEvents.isSharedLibraryLoaded() && data != null && !data.isEmpty() ) {
            try {
                CDAndroidNativeCalls.deliverString(eventType, data);
                return;
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "UnsatisfiedLinkError while attempting to deliverString.");
            } catch (Exception e) {
                Log.e(TAG, "Exception while attempting to deliverString.");
                e.printStackTrace();
            }
        }
        // lib not ready or direct delivery failed - queue the string
        LifeCycleEvents.queueStringToDeliver(eventType, data);
    }

    public static String getTag()  {
        return TAG;
    }

    /**
     * Builds an Intent that opens StaticLibLoader, copying each non-null, non-empty argument into
     * its own extra. It wraps the Intent in a PendingIntent and posts a big-text notification
     * titled with the app_name string. The app_name, ic_silhouette and cd_notification_color
     * resources are found by name at run time through getIdentifier, so those resource names must
     * stay as they are.
     */
    private void createNotification(String body, String priority, String deep_link, String campaignId, String messageId, String channelId, String hyperlink) {
        Intent intent = new Intent(this, StaticLibLoader.class);
        // If StaticLibLoader is already in the task, the activities above it are closed instead of
        // a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (deep_link != null && !deep_link.isEmpty()) {
            intent.putExtra("general_deep_linking", deep_link);
        }


        if (campaignId != null && !campaignId.isEmpty()) {
            intent.putExtra("mp_campaign_id", campaignId);
        }

        if (messageId != null && !messageId.isEmpty()) {
            intent.putExtra("mp_message_id", messageId);
        }

        if (channelId != null && !channelId.isEmpty()) {
            intent.putExtra("mp_channel_id", channelId);
        }

        if ( hyperlink != null && !hyperlink.isEmpty() ) {
            intent.putExtra( "url", hyperlink );
            Log.e(TAG, "createNotification() with url : " + hyperlink);
        }

        // FLAG_IMMUTABLE is required for apps targeting Android 12 and later. FLAG_ONE_SHOT lets
        // the intent fire only once. The notification's id as request code and FLAG_UPDATE_CURRENT
        // make each notification carry its own extras, not those of an earlier pending one.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // The counter is read here before notify increments it, so this request code equals the id
        // the notification is posted under.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationIdCounter /* Request code */, intent,
                flags);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationBuilder builder;

        builder = new NotificationBuilder(getApplication(), channelId);
        builder.contentTitle = ( NotificationBuilder.sanitize(getApplication().getString( getApplication().getResources().getIdentifier(
                "app_name", "string", getApplicationContext().getPackageName()))) );
        builder.contentText = (NotificationBuilder.sanitize(body));

        builder.setDefaults(Notification.DEFAULT_ALL);

        // this will set the notification light
        int ledOnMS = 300; // Set the desired LED on time in milliseconds
        int ledOffMS = 2000; // Set the desired LED off time in milliseconds
        builder.setLights(0xFF0000, ledOnMS, ledOffMS);

        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);

        // The sound, audio attributes and icon below are written to the Notification held in
        // builder.notification before build() is called.
        Notification lNotification = builder.notification;
        lNotification.sound = defaultSoundUri;

        lNotification.audioAttributes = new AudioAttributes.Builder()
        .setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION ).setUsage( AudioAttributes.USAGE_NOTIFICATION ).build();
        lNotification.audioStreamType = Notification.STREAM_DEFAULT;

        builder.contentIntent = (pendingIntent);
        BigTextStyle style = new BigTextStyle();
        style.bigText = ( NotificationBuilder.sanitize(body));

        builder.setStyle(style);

        // unknown priorities fall back to high
        if (mPriority.containsKey(priority.toLowerCase(Locale.ROOT))) {
            builder.priority = mPriority.get(priority.toLowerCase(Locale.ROOT));
        } else {
            builder.priority = Notification.PRIORITY_HIGH;
        }

        builder.channelId = (channelId);

        // this will set the small icon
        lNotification.icon = getApplication().getResources().getIdentifier(
                "ic_silhouette", "mipmap", getApplicationContext().getPackageName());

        // color tint icon
        int notificationColorID = getApplication().getResources().getIdentifier(
                "cd_notification_color", "color", getApplicationContext().getPackageName());
        // If the color name is missing, getIdentifier returns 0 and getColor then throws
        // Resources.NotFoundException.
        builder.color = ( getApplication().getColor(notificationColorID) );

        // The manager is fetched on the first notification and reused for later ones.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        Notification finalNotification = builder.build();
        // Post-increment: this notification uses the current value, and the next one gets the
        // value plus one.
        mNotificationManager.notify(notificationIdCounter++, finalNotification);
    }

    final private static Map<String, Integer> createPriorityMap() {
        final Map<String, Integer> priorityValues = new HashMap<>();

        priorityValues.put("max", Notification.PRIORITY_MAX);
        priorityValues.put("high", Notification.PRIORITY_HIGH);
        priorityValues.put("default", Notification.PRIORITY_DEFAULT);
        priorityValues.put("low", Notification.PRIORITY_LOW);
        priorityValues.put("min", Notification.PRIORITY_MIN);

        return priorityValues;
    }


    private NotificationBuilder deprecatedNotificationBuilder() {
        return new NotificationBuilder(getApplication(), null);
    }

    /**
     * Posts under the next counter id. This relies on mNotificationManager having been set by an
     * earlier createNotification call.
     */
    private void deprecatedNotify(NotificationBuilder builder) {
        mNotificationManager.notify(notificationIdCounter++, builder.build());
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "onMessageReceived()");

        // Defaults used when the data map lacks a key: "high" priority, an empty deep link, the
        // PUSH_CHANNEL_MISC channel and an empty url.
        String priority = "high";
        String message_text = null;
        String deep_link_location = "";
        String campaignId = null;
        String messageId = null;
        String channelId = "PUSH_CHANNEL_MISC";
        String hyperlink = "";

        // check if we have the parameters from a data message
        if (remoteMessage.getData() != null) {

            Log.e(TAG, "onMessageReceived() " + remoteMessage.getData().toString());

            if (remoteMessage.getData().containsKey(pushNotificationMessageIdKey)) {

                // Example: cd_message_id "abc" is delivered as "abc;Running" under event type 79,
                // before and independent of the silent and notification checks.
                String msgBase = remoteMessage.getData().get(pushNotificationMessageIdKey);

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(msgBase);
                stringBuilder.append(";Running");

                String msgKey = stringBuilder.toString();
                Log.d(TAG, "onMessageReceived: FOUND PUSH KEY:" + msgKey + "\n");
                DeliverString(79, msgKey);
            }

            // check if silent
            // message includes a param to designate desired icon to actually switch to.
            if (remoteMessage.getData().containsKey("mp_silent")) {

                String silentPush = remoteMessage.getData().get("mp_silent");

                // Any four-character mp_silent value makes the push silent. The method then
                // returns without reading any later keys or posting a notification.
                if (silentPush.length() == 4) {
                    Log.e(TAG, "onMessageReceived(): This message is SILENT");

                    Log.e(TAG, "onMessageReceived(): All Silent Notifications change the icon for now.");
                    // A single-thread scheduler runs the icon switch one second later, off the
                    // calling thread. The anonymous Runnable captures remoteMessage to read
                    // Chosen_Icon at that time.
                    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                    Runnable task = new Runnable() {
                        public void run() {
                            Log.e(TAG, "onMessageReceived(): Done waiting 1 seconds");
                            if (remoteMessage.getData().containsKey("Chosen_Icon")) {
                                String desiredIcon = remoteMessage.getData().get("Chosen_Icon");
                                Log.e(TAG, "onMessageReceived(): Icon from message: " + desiredIcon);
                                try{
                                    if ( desiredIcon.length() > 0 ) {
                                        // Non-numeric text throws NumberFormatException, which is
                                        // caught below. Negative numbers pass this step, and
                                        // setIconIndexLW rejects them.
                                        int iconId = Integer.parseInt(desiredIcon);
                                        setIconIndexLW(iconId);
                                        Log.e(TAG, String.format("setIconIndexLW(%d) ran", iconId));
                                    } else {
                                        Log.e(TAG, "onMessageReceived(): Set Chosen_Icon to a valid int please. You entered: <blank string>");
                                    }
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "onMessageReceived(): Set Chosen_Icon to a valid int please. You entered: " + desiredIcon);
                                }
                            } else {
                                Log.e(TAG, "onMessageReceived(): You must set desired icon index in Chosen_Icon json field in push notification");
                            }
                        }
                    };
                    scheduler.schedule(task, 1, TimeUnit.SECONDS);
                    scheduler.shutdown(); // the scheduled task still runs, then the thread ends
                    return; // we are the only msg for the silent push
                }

                // a non-silent value is kept as the deep link location unless deep_linking is set
                deep_link_location = silentPush;
            }

            if (remoteMessage.getData().containsKey("deep_linking")) {
                deep_link_location = remoteMessage.getData().get("deep_linking");
            }

            if (remoteMessage.getData().containsKey("mp_message")) {
                message_text = remoteMessage.getData().get("mp_message");

                if (remoteMessage.getData().containsKey("mp_priority")) {
                    priority = remoteMessage.getData().get("mp_priority");
                }

                if (remoteMessage.getData().containsKey("mp_channel_id")) {
                    channelId = remoteMessage.getData().get("mp_channel_id");
                }

                // Without a url key, hyperlink becomes null, so createNotification adds no url
                // extra.
                if (remoteMessage.getData().containsKey("url")) {
                    hyperlink = remoteMessage.getData().get("url");
                } else {
                    hyperlink = null;
                }

                // Marks that a notification should be posted. The campaign id, message id and url
                // below are read whether or not mp_message is present.
                dataMessage = true;
            }

            if (remoteMessage.getData().containsKey("mp_campaign_id")) {
                campaignId = remoteMessage.getData().get("mp_campaign_id");
            }

            if (remoteMessage.getData().containsKey("mp_message_id")) {
                messageId = remoteMessage.getData().get("mp_message_id");
            }

            if (remoteMessage.getData().containsKey("url")) {
                hyperlink = remoteMessage.getData().get("url");
                Log.e(TAG, "onMessageReceived() " + hyperlink);
            }

        } else {
            // must check if we have parameters from a notification message
            if (remoteMessage.getNotification() != null) {
                message_text = remoteMessage.getNotification().getBody();
                dataMessage = false;
            }
        }

        // Posts only for non-empty text while dataMessage is set. Clearing the flag afterwards
        // makes the next message start from false.
        if (message_text != null && !message_text.isEmpty()) {
            if (dataMessage) {
                createNotification(message_text, priority, deep_link_location, campaignId, messageId, channelId, hyperlink);
                dataMessage = false;
            }
        }

    }

    /**
     * Called when a new registration token is generated; the token is delivered to the native side.
     */
    @Override
    public void onNewToken(String token) {
        // Forwards the token as event type 67, either directly or through the queue when native
        // code is not ready.
        DeliverString(67, token);
    }

    /**
     * Switches the launcher icon by enabling one activity alias and disabling the others. Alias
     * names come from the comma-separated asset icons.txt, and index n targets the name "Icon" +
     * n; if that name is absent, the first listed alias is used instead. Example: with
     * "Icon0,Icon1,Icon2" and desiredIcon 1, Icon1 is enabled and Icon0 and Icon2 are disabled,
     * while desiredIcon 7 enables Icon0. Names are compared exactly without trimming, so spaces or
     * newlines in the file become part of a name.
     */
    public void setIconIndexLW(int desiredIcon) {
        Log.e(TAG, String.format("setIconIndexLW(%d) running", desiredIcon));

        String[] iconList = null;

        // Negative indices are rejected before any file access.
        if (desiredIcon < 0) {
            Log.e(TAG, String.format("setIconIndexLW: Index out of range: [%d]", desiredIcon ));
            return;
        }


        // An IOException, such as a missing icons.txt, leaves iconList null, and the empty check
        // below then returns.
        try {
            // Open the file
            InputStream inputStream = this.getAssets().open("icons.txt");

            // Create a ByteArrayOutputStream
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // Read from input stream and write to byte array output stream
            byte[] buffer = new byte[1024];
            int count;
            // Copies the asset in 1024-byte chunks until read returns -1 at end of stream.
            while ((count = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, count);
            }

            // Close streams
            byteArrayOutputStream.close();
            inputStream.close();

            // Comma-separated list of icon alias names
            iconList = byteArrayOutputStream.toString().split(",", 0);

        } catch (IOException e) {
        }

        if (iconList == null || iconList.length == 0) {
            Log.e(TAG, "setIconIndexLW: There are no Dynamic Icons");
            return;
        }

        CharSequence activeIconName = "Icon" + desiredIcon;

        Boolean hasValidTarget = false;

        // check to see Desired target Name exist in valid alias names.
        for (String icon : iconList) {
            // activeIconName is typed CharSequence, but it holds a String, so String.equals can
            // return true for a name with the same characters.
            if (icon.equals(activeIconName)) {
                hasValidTarget = true;
                break;
            }
        }

        if (!hasValidTarget){
            activeIconName = iconList[0];
            Log.e(TAG, "setIconIndexLW: Invalid target name. Using default: " + activeIconName);
        }


        // Set the status of all icons
        for (String icon : iconList) {

            // Every listed alias except the chosen one is set to disabled.
            boolean enabled = icon.equals(activeIconName);
            String desiredStatus = enabled ? "Enabled" : "Disabled";

            try {
                // Each alias is a component named com.dorralio.nba2km.<name>. DONT_KILL_APP keeps
                // the running process alive across the change.
                getPackageManager().setComponentEnabledSetting(new ComponentName("com.dorralio.nba2km",
                                "com.dorralio.nba2km." + icon),
                        enabled
                                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                // Returning here stops the loop, so aliases later in the list keep their previous
                // state.
                Log.e(TAG, "setIconIndexLW: Error while setting IconIndex: " + icon);
                return;
            }


            Log.e(TAG, LogHelper.join(
                    "setIconIndexLW: Setting status for Icon [",
                    icon,
                    "] : {",
                    desiredStatus,
                    "}"));

        }

    }

}
