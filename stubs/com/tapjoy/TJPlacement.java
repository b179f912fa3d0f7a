package com.tapjoy;

import android.app.AlertDialog;

/** Stand-in for a Tapjoy placement: content is always had, and shows as a placeholder dialog. */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    /**
     * The request always succeeds here, even before connect has succeeded, while Tapjoy fails a
     * request made without a connection through onRequestFailure.
     */
    public void requestContent() {
        Tapjoy.MAIN.post(() -> {
            listener.onRequestSuccess(this);
            contentReady = true;
            listener.onContentReady(this);
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        contentReady = false;
        Tapjoy.MAIN.post(() -> {
            new AlertDialog.Builder(Tapjoy.context)
                    .setMessage("Ad: " + name)
                    .setPositiveButton("Close", null)
                    .setOnDismissListener(d -> listener.onContentDismiss(this))
                    .show();
            listener.onContentShow(this);
        });
    }
}
