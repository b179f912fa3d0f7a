package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/** Stand-in for androidx's obfuscated notification manager wrapper. */
public class NotificationManagerHelper {
    public final NotificationManager notificationManager;

    public NotificationManagerHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
