package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.d_2;

/** Stand-in for the Facebook SDK's friend-finder result handler (obfuscated com.facebook.gamingservices.a_2). */
public class a_2 implements d_2.a_2 {
    private final c.d.h<b_2.a_2> callback;

    public a_2(b_2 dialog, c.d.h<b_2.a_2> callback) {
        this.callback = callback;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) callback.onSuccess(new b_2.a_2());
        else callback.onCancel();
        return true;
    }
}
