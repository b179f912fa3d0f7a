package com.tapjoy;

/** Stand-in for Tapjoy's user-id listener. */
public interface TJSetUserIDListener {
    void onSetUserIDSuccess();
}
