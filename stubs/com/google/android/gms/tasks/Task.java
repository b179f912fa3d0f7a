package com.google.android.gms.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services Tasks library, which cannot be had here: written from its
 * callers. A task completes once; its listeners run on the main looper, as in the real library.
 */
public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    Task() {
    }

    synchronized boolean complete(T value, Exception e) {
        if (complete) return false;
        complete = true;
        result = value;
        exception = e;
        for (Runnable r : pending) main.post(r);
        pending.clear();
        return true;
    }

    private synchronized Task<T> whenDone(Runnable r) {
        if (complete) main.post(r);
        else pending.add(r);
        return this;
    }

    /**
     * Unlike the Play services Task, this stub has no isComplete, isCanceled or continuation
     * methods, and a task here is never cancelled.
     */
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    /** The listener is dropped once the activity stops, as in the real library. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        final boolean[] stopped = {false};
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStopped(Activity a) { if (a == activity) stopped[0] = true; }
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        return whenDone(() -> {
            if (!stopped[0]) listener.onComplete(this);
        });
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return whenDone(() -> {
            if (isSuccessful()) listener.onSuccess(result);
        });
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return whenDone(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }
}
