package adsession;

import android.util.Log;

import com.draratix.android.sdk.analytics.AdProgressState;

/**
 * Stand-in for the DraraTix ad SDK's session registry (an ad network, not rebuilt): the session
 * of the ad on screen, whose progress tracker logs the state it is given. No session is
 * active until the ad SDK (here: a test) sets one.
 */
public class AdSessionRegistry {
    public static AdSession activeSession;

    public static class AdSession {
        public final ViewController viewController = new ViewController();
    }

    public static class ViewController {
        public final AdProgressTracker adProgressTracker = new AdProgressTracker();
    }

    public static class AdProgressTracker {
        public void updateAdProgressState(AdProgressState value) {
            Log.d("AdProgressTracker", value.name());
        }
    }
}
