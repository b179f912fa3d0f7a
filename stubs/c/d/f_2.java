package c.d;

/** Stand-in for the Facebook SDK's access-token tracker (obfuscated c.d.f_2). */
public abstract class f_2 {
    public abstract void onCurrentAccessTokenChanged(a_2 oldAccessToken, a_2 newAccessToken);

    /** Starts listening; a token cached from an earlier run is loaded now and reported. */
    public void startTracking() {
        synchronized (a_2.class) {
            a_2.trackers.add(this);
        }
        a_2.e();
    }

    public void stopTracking() {
        synchronized (a_2.class) {
            a_2.trackers.remove(this);
        }
    }
}
