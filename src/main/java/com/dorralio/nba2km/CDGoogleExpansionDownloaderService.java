/*
 * Both overrides are read by the DownloaderService base class. The key is read from
 * CDGoogleExpansionGlue's static field at each call, so the service gets whatever value that field
 * holds when it asks.
 */
package com.dorralio.nba2km;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service: gives the downloader the licence key that
 * CDGoogleExpansionGlue received and the receiver of its retry alarm.
 */
public class CDGoogleExpansionDownloaderService extends DownloaderService {
    @Override
    public String getPublicKey() {
        return CDGoogleExpansionGlue.mGooglePlayPublicKey;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return CDGoogleExpansionDownloaderAlarmReceiver.class.getName();
    }
}
