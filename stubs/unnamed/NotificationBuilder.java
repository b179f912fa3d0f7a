package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Stand-in for androidx's obfuscated notification builder, under the names its callers use;
 * build() hands the fields on to the real NotificationCompat.Builder.
 */
public class NotificationBuilder {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    protected final Context context;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int priority;
    public int color;
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;
    public String channelId;
    /** A template whose icon, sound, audio attributes and stream type the built notification takes. */
    public Notification notification = new Notification();
    private BigTextStyle style;
    private int defaults;
    private int flags;
    private int lightArgb;
    private int lightOnMs;
    private int lightOffMs;
    private boolean lights;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitLength(CharSequence text) {
        if (text == null) return null;
        return text.length() > MAX_CHARSEQUENCE_LENGTH ? text.subSequence(0, MAX_CHARSEQUENCE_LENGTH) : text;
    }

    public static CharSequence sanitize(CharSequence text) {
        return limitLength(text);
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        contentTitle = limitLength(title);
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        contentText = limitLength(text);
        return this;
    }

    public NotificationBuilder setStyle(BigTextStyle style) {
        this.style = style;
        return this;
    }

    public NotificationBuilder setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    public NotificationBuilder setLights(int argb, int onMs, int offMs) {
        lights = true;
        lightArgb = argb;
        lightOnMs = onMs;
        lightOffMs = offMs;
        return this;
    }

    /**
     * Only FLAG_ONLY_ALERT_ONCE and FLAG_AUTO_CANCEL set here reach the notification that build()
     * makes, since build() passes on just those two bits; androidx's builder sets the bits
     * straight on its own notification, so any flag would take effect there.
     */
    public void setFlag(int mask, boolean value) {
        flags = value ? (flags | mask) : (flags & ~mask);
    }

    public Notification build() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setPriority(priority)
                .setColor(color)
                .setSmallIcon(notification.icon)
                .setDefaults(defaults)
                .setOnlyAlertOnce((flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((flags & Notification.FLAG_AUTO_CANCEL) != 0);
        if (progressMax > 0 || progressIndeterminate) {
            builder.setProgress(progressMax, progress, progressIndeterminate);
        }
        if (style != null) {
            builder.setStyle(style.build());
        }
        if (lights) {
            builder.setLights(lightArgb, lightOnMs, lightOffMs);
        }
        Notification result = builder.build();
        result.sound = notification.sound;
        result.audioAttributes = notification.audioAttributes;
        result.audioStreamType = notification.audioStreamType;
        return result;
    }
}
