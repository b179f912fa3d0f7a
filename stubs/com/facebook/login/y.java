package com.facebook.login;

/** Stand-in for the Facebook SDK's login result (obfuscated com.facebook.login.y). */
public class y {
}
