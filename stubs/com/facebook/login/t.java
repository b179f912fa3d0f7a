package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookException;
import com.facebook.internal.d_2;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's login result handler (obfuscated com.facebook.login.t). A
 * continued login makes a new local token with the granted permissions (added to those of the
 * current token) and sets it current.
 */
public class t implements d_2.a_2 {
    private static final long VALIDITY_MS = 60L * 24 * 3600 * 1000;
    private final w manager;
    private final c.d.h<y> callback;

    public t(w manager, c.d.h<y> callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            Set<String> permissions = new HashSet<>(data.getStringArrayListExtra("permissions"));
            c.d.a_2 old = c.d.a_2.e();
            if (old != null) permissions.addAll(old.b);
            String userId = manager.a.getString("user_id", null);
            if (userId == null) {
                userId = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
                manager.a.edit().putString("user_id", userId).apply();
            }
            // The token string, user id and 60-day expiry are all made on the device here; the
            // Facebook SDK takes them from Facebook's login response.
            c.d.a_2 token = new c.d.a_2(UUID.randomUUID().toString().replace("-", ""), permissions,
                    com.facebook.internal.z.o(c.d.j.context), userId, System.currentTimeMillis() + VALIDITY_MS);
            c.d.a_2.l(token);
            c.d.s.e(new c.d.s(data.getStringExtra("name")));
            callback.onSuccess(new y());
        } else {
            callback.onCancel();
        }
        return true;
    }
}
