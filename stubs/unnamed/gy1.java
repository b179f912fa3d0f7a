/*
 * Keeps title, text, intent, priority, color and channel in fields, copied into the base builder
 * only when a() builds.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/** Stand-in for androidx's obfuscated notification builder under the names CDAlarmReceiver uses. */
public class gy1 extends NotificationBuilder {
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    public int j;
    public int r;
    public String t;
    public final Notification w = notification;

    public gy1(Context context, String channelId) {
        super(context, channelId);
        t = channelId;
    }

    public static CharSequence b(CharSequence text) {
        return sanitize(text);
    }

    public void f(int mask, boolean value) {
        setFlag(mask, value);
    }

    public void h(int argb, int onMs, int offMs) {
        setLights(argb, onMs, offMs);
    }

    public void i(ey1 style) {
        style.bigText = style.b;
        setStyle(style);
    }

    public Notification a() {
        contentTitle = e;
        contentText = f;
        contentIntent = g;
        priority = j;
        color = r;
        channelId = t;
        return build();
    }
}
