package com.google.android.gms.tasks;

/* Stand-in for the Play services Tasks library, which cannot be had here: written from its callers. */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
