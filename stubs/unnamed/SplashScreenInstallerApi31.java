package unnamed;

import android.app.Activity;

/** Stand-in for the obfuscated androidx splash screen installer of API 31+ (the platform draws the splash). */
public class SplashScreenInstallerApi31 extends SplashScreenInstaller {
    public SplashScreenInstallerApi31(Activity activity) {
        super(activity, 0);
    }
}
