/*
 * Passes each broadcast it receives to the downloader library, which starts
 * CDGoogleExpansionDownloaderService only if the expansion download is still needed.
 */
package com.dorralio.nba2km;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class CDGoogleExpansionDownloaderAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderService.startDownloadServiceIfRequired(context, intent, CDGoogleExpansionDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only printed, and the broadcast ends without starting
            // anything.
            e.printStackTrace();
        }
    }
}
