package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.InstalledModules;
import unnamed.ListenerRegistry;
import unnamed.PackManager;
import unnamed.PackService;
import unnamed.PackStorage;
import unnamed.StateUpdateReceiver;

/**
 * Stand-in for Play Asset Delivery's obfuscated pack manager, working locally: packs come from a
 * folder on the device through unnamed.PackService, not from the Play Store. The manager is the
 * lock that state updates and listener registration share, so that each update reaches each
 * listener once and in order.
 */
public class a implements PackManager {
    public interface Provider {
        Object a();
    }

    public final Context context;
    public final PackStorage a;
    public final ListenerRegistry c = new ListenerRegistry();
    public final StateUpdateReceiver b = new StateUpdateReceiver(this);
    public final InstalledModules d;
    /** Handles that the library passes to PackStates.fromBundle; the local states need neither. */
    public final Object e = null, g = null;
    /** Set once the clean-up of older pack versions has been scheduled. */
    public boolean i;
    public final Provider j;
    public final Provider k;

    private final List<Bundle> earlyUpdates = new ArrayList<>();
    private Boolean mobileDataAllowed;

    public a(Context context) {
        this.context = context;
        a = new PackStorage(context);
        d = new InstalledModules(context);
        PackService service = new PackService(this);
        j = () -> service;
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "AssetPackService");
            thread.setDaemon(true);
            return thread;
        });
        k = () -> executor;
    }

    /** Asks the user to download over mobile data; the task gives RESULT_OK or RESULT_CANCELED. */
    public Task<Integer> b(Activity activity) {
        TaskCompletionSource<Integer> result = new TaskCompletionSource<>();
        new AlertDialog.Builder(activity)
                .setTitle("Download over mobile data?")
                .setMessage("The game data is large. Download it now over mobile data?")
                .setPositiveButton("Download", (dialog, which) -> answer(result, true))
                .setNegativeButton("Cancel", (dialog, which) -> answer(result, false))
                .setOnCancelListener(dialog -> answer(result, false))
                .show();
        return result.getTask();
    }

    private void answer(TaskCompletionSource<Integer> result, boolean allowed) {
        synchronized (this) {
            mobileDataAllowed = allowed;
            notifyAll();
        }
        result.trySetResult(allowed ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    }

    /** Sends the waiting state once, then waits for the user's answer, which holds for the request's later packs too. */
    public synchronized boolean mobileDataAllowed(Bundle waiting) {
        if (mobileDataAllowed == null) send(waiting);
        while (mobileDataAllowed == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return mobileDataAllowed;
    }

    /** A fetch request's packs are done: the next request asks again. */
    public synchronized void forgetMobileDataAnswer() {
        mobileDataAllowed = null;
    }

    /** Broadcasts a state; before any listener, and until those are sent, it is kept for PackManagerRunnable(0). */
    public synchronized void send(Bundle state) {
        if (b.broadcastReceiver == null || !earlyUpdates.isEmpty()) {
            earlyUpdates.add(state);
        } else {
            broadcast(state);
        }
    }

    public synchronized void sendEarlyUpdates() {
        for (Bundle state : earlyUpdates) broadcast(state);
        earlyUpdates.clear();
    }

    private void broadcast(Bundle state) {
        context.sendBroadcast(new Intent(action(context)).setPackage(context.getPackageName()).putExtras(state));
    }

    public static String action(Context context) {
        return context.getPackageName() + ".ASSET_PACK_STATE";
    }
}
