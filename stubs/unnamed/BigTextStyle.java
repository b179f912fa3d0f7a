package unnamed;

import androidx.core.app.NotificationCompat;

/** Stand-in for androidx's obfuscated big-text style: the real NotificationCompat.BigTextStyle. */
public class BigTextStyle {
    public CharSequence bigText;

    public NotificationCompat.BigTextStyle build() {
        return new NotificationCompat.BigTextStyle().bigText(bigText);
    }
}
