package c.d;

import android.content.Context;

/** Stand-in for the Facebook SDK's user profile (obfuscated c.d.s), kept in private preferences. */
public class s {
    public final String name;

    public s(String name) {
        this.name = name;
    }

    public static void e(s profile) {
        j.context.getSharedPreferences("c.d.s", Context.MODE_PRIVATE).edit().putString("name", profile == null ? null : profile.name).apply();
    }

    static String currentName() {
        return j.context.getSharedPreferences("c.d.s", Context.MODE_PRIVATE).getString("name", null);
    }
}
