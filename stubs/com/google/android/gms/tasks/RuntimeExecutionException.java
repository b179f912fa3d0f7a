package com.google.android.gms.tasks;

/* Stand-in for the Play services Tasks library, which cannot be had here: written from its callers. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
