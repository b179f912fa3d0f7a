package com.google.android.play.core.review;

import android.app.Activity;
import android.app.PendingIntent;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Task;

import unnamed.ReviewService;

/**
 * Stand-in for Play Core's obfuscated review manager. Without the Play Store the request fails
 * before a ReviewInfo exists; with one that a test installed, a(...) starts the flow's
 * PendingIntent and completes.
 */
public class b {
    public final ReviewService a;

    public b(ReviewService service) {
        a = service;
    }

    /**
     * Ignores the activity and completes once the intent is sent; Play Core's review flow
     * completes when the flow ends.
     */
    public Task<Void> a(Activity activity, ReviewInfo info) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            info.pendingIntent.send();
            source.setResult(null);
        } catch (PendingIntent.CanceledException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
