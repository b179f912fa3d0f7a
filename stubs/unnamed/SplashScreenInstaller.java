package unnamed;

import android.app.Activity;
import android.util.TypedValue;

/**
 * Stand-in for the obfuscated androidx splash screen installer: switches the activity from its
 * splash theme to the theme that the splash theme names in postSplashScreenTheme, if it names one.
 */
public class SplashScreenInstaller {
    protected final Activity activity;

    public SplashScreenInstaller(Activity activity, int kind) {
        this.activity = activity;
    }

    public void install() {
        int attr = activity.getResources().getIdentifier("postSplashScreenTheme", "attr", activity.getPackageName());
        TypedValue value = new TypedValue();
        if (attr != 0 && activity.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            activity.setTheme(value.resourceId);
        }
    }
}
