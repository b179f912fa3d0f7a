package com.google.android.gms.common.api;

import android.app.PendingIntent;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for Play services' Status: a code and a message. */
public class Status {
    private final int statusCode;
    private final String statusMessage;

    /**
     * Resolution and connectionResult are dropped here; Play services' Status keeps both.
     */
    public Status(int statusCode, String statusMessage, PendingIntent resolution, ConnectionResult connectionResult) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
