package com.google.android.play.core.review;

import android.app.PendingIntent;

/** Stand-in for Play Core's ReviewInfo: carries the review flow's PendingIntent. */
public class ReviewInfo {
    public final PendingIntent pendingIntent;

    public ReviewInfo(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
