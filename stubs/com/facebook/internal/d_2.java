package com.facebook.internal;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Facebook SDK's callback manager (obfuscated com.facebook.internal.d_2). */
public class d_2 implements c.d.g_2 {
    public final Map<Integer, a_2> a = new HashMap<>();
    public static final Map<Integer, a_2> b = new HashMap<>();

    public interface a_2 {
        boolean a(int resultCode, Intent data);
    }

    /** The screens' request codes, offsets from c.d.j.l_2. */
    public enum b_2 {
        Login(0), GamingFriendFinder(15);

        private final int offset;

        b_2(int offset) {
            this.offset = offset;
        }

        public int g() {
            return c.d.j.l_2 + offset;
        }
    }
}
