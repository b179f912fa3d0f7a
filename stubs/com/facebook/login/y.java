package com.facebook.login;

/** Stand-in for the Facebook SDK's login result (obfuscated com.facebook.login.y). */
public class y {
    public final c.d.a_2 token;

    y(c.d.a_2 token) {
        this.token = token;
    }
}
