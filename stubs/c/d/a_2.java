package c.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's access token (obfuscated c.d.a_2). The current token is kept in
 * the app's private preferences; loading it and every change notify the started trackers on the
 * main thread.
 */
public class a_2 {
    static final List<f_2> trackers = new ArrayList<>();
    private static a_2 current;
    private static boolean loaded;

    public final String e;
    public final Collection<String> b;
    public final String h;
    public final String userId;
    public final long expires;

    public a_2(String token, Collection<String> permissions, String appId, String userId, long expires) {
        this.e = token;
        this.b = permissions;
        this.h = appId;
        this.userId = userId;
        this.expires = expires;
    }

    /** At the app's start: nothing loaded yet, no tracker started. */
    static synchronized void start() {
        loaded = false;
        current = null;
        trackers.clear();
    }

    public boolean j() {
        return System.currentTimeMillis() >= expires;
    }

    static SharedPreferences store() {
        return j.context.getSharedPreferences("c.d.a_2", Context.MODE_PRIVATE);
    }

    public static synchronized a_2 e() {
        if (!loaded) {
            loaded = true;
            SharedPreferences p = store();
            if (p.contains("token"))
                changeTo(new a_2(p.getString("token", null), new HashSet<>(p.getStringSet("permissions", null)),
                        p.getString("appId", null), p.getString("userId", null), p.getLong("expires", 0)));
        }
        return current;
    }

    public static synchronized void l(a_2 token) {
        e();
        SharedPreferences.Editor edit = store().edit().clear();
        if (token != null)
            edit.putString("token", token.e).putStringSet("permissions", new HashSet<>(token.b))
                    .putString("appId", token.h).putString("userId", token.userId).putLong("expires", token.expires);
        edit.apply();
        changeTo(token);
    }

    private static void changeTo(a_2 token) {
        final a_2 old = current;
        current = token;
        for (final f_2 tracker : new ArrayList<>(trackers))
            new Handler(Looper.getMainLooper()).post(() -> tracker.onCurrentAccessTokenChanged(old, token));
    }
}
