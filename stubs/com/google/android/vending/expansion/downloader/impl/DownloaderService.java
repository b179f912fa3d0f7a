package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for the Play APK-expansion downloader library's service, which can't be had here.
 * An expansion file already on the device is found; otherwise the service is started, and a
 * registered client is told that the download starts (2, fetching the URL), then that it failed
 * unlicensed (15): the licence check always refuses. No download and no retry alarm happen.
 */
public abstract class DownloaderService extends Service {
    public static final String EXTRA_PENDING_INTENT = "EPI";
    public static final String EXTRA_MESSAGE_HANDLER = "EMH";
    /** Message to the client: the download state changed. */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    /** Message to the service: a client registers its messenger. */
    public static final int MSG_REQUEST_CLIENT_UPDATE = 6;
    public static final int STATE_FETCHING_URL = 2;
    public static final int STATE_FAILED_UNLICENSED = 15;
    private static final String TAG = "DownloaderService";

    /** The app's licence key, handed to the licence check. */
    public abstract String getPublicKey();

    /** The receiver of the downloader's retry alarm. */
    public abstract String getAlarmReceiverClassName();

    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        return startDownloadServiceIfRequired(context, (PendingIntent) intent.getParcelableExtra(EXTRA_PENDING_INTENT), serviceClass);
    }

    /** 0 when the main expansion file of this version is present, else starts the service and gives 2. */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent pendingIntent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName
                + "/main." + info.versionCode + "." + packageName + ".obb");
        // Only the main file's presence is checked here, while the library checks its download
        // database and the recorded files, and can also answer 1 when a licence check is due.
        if (obb.exists()) {
            return 0;
        }
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, pendingIntent));
        return 2;
    }

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REQUEST_CLIENT_UPDATE) {
                Messenger client = msg.getData().getParcelable(EXTRA_MESSAGE_HANDLER);
                report(client, STATE_FETCHING_URL);
                if (!checkLicence(getPublicKey())) {
                    report(client, STATE_FAILED_UNLICENSED);
                }
            }
        }
    });

    /** The licensing server can't be reached from here: the check always refuses. */
    private boolean checkLicence(String publicKey) {
        Log.w(TAG, "Licence check refused for " + getPackageName());
        // Always false, whereas the library asks the Play licensing service, with this public key,
        // before any download.
        return false;
    }

    private static void report(Messenger client, int state) {
        Message msg = Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED);
        Bundle data = new Bundle();
        data.putInt("newState", state);
        msg.setData(data);
        try {
            client.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Client gone: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
