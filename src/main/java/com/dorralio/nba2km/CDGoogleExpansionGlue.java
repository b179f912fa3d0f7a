/*
 * Connects a StaticLibLoader activity to the expansion-file downloader library and turns its
 * progress into plain ints and longs that other code can poll. onCreate must run first, because it
 * stores the activity and creates the callback client. startDownload then asks DownloaderService
 * to start CDGoogleExpansionDownloaderService and, if a download is needed, builds a stub around
 * that client. The client's callbacks map library state codes onto five local states and record
 * the error code and byte count; all of this shared state is read and written under mLock.
 * onResume and onStop forward to the stub, and getExpansionFilePath builds the expected .obb path.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import d.e.b.f.a.a.c_2;
import d.e.b.f.a.a.d_2;
import d.e.b.f.a.a.g_2;
import d.e.b.f.a.a.h_2;
import d.e.b.f.a.a.i;

import java.io.File;
import java.io.IOException;

public class CDGoogleExpansionGlue {

    public StaticLibLoader mActivity = null;
    public CDDownloaderClient mClient = null;
    public i mDownloaderClientStub = null;
    public h_2 mRemoteService = null;

    /**
     * Holds the b field of the latest progress report. startDownload resets it to 0 each time it
     * requests a new download.
     */
    public long mCurFileSizeBytes = 0;

    /**
     * Holds the last failing library code, 15 to 19. It stays 0 until a failure arrives, and
     * startDownload does not reset it.
     */
    public int mDownloadError = 0;

    public static String mGooglePlayPublicKey; // Google Play public key passed in onCreate()

    public static final String TAG = CDGoogleExpansionGlue.class.getSimpleName();

    public static final boolean DEBUG = false;

    /**
     * These are the local states that getDownloadState returns, 0 to 4, and not the library's own
     * codes.
     */
    public  static final int    GOOGLE_EXPANSION_NOT_DOWNLOADING = 0;
    public  static final int    GOOGLE_EXPANSIONS_DOWNLOADING = 1;
    public  static final int    GOOGLE_EXPANSIONS_DOWNLOAD_PAUSED = 2;
    public  static final int    GOOGLE_EXPANSION_DOWNLOAD_FAILED = 3;
    public  static final int    GOOGLE_EXPANSION_DOWNLOAD_COMPLETE = 4;

    public static int mDownloadState = GOOGLE_EXPANSION_NOT_DOWNLOADING; // Guarded by mLock
    public static int mOldDownloadState = -1;


    // mLock is used to access mDownloadState and mCurFileSizeBytes from the main/Activity thread
    // and the downloader client callbacks
    public static final Object mLock = new Object();

    /**
     * Turns the library's callbacks into updates of the glue's shared fields. It is created once
     * in onCreate and handed to every stub that startDownload builds.
     */
    public class CDDownloaderClient implements g_2
    {
        @Override
        public void onDownloadStateChanged(int newState)
        {
            // Downloader state codes: 1 idle, 2-4 in progress, 5 completed, 6-14 paused, 15-19 failed
            switch(newState)
            {
                // Codes outside 1 to 19 match no case, so mDownloadState keeps its previous value.
                case 1:
                {
                    synchronized(mLock)
                    {
                        mDownloadState = GOOGLE_EXPANSION_NOT_DOWNLOADING;
                    }
                    break;
                }

                case 2:
                case 3:
                case 4:
                {
                    synchronized(mLock)
                    {
                        mDownloadState = GOOGLE_EXPANSIONS_DOWNLOADING;
                    }
                    break;
                }

                case 5:
                {
                    synchronized(mLock)
                    {
                        mDownloadState = GOOGLE_EXPANSION_DOWNLOAD_COMPLETE;
                    }
                    break;
                }

                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                {
                    synchronized(mLock)
                    {
                        mDownloadState = GOOGLE_EXPANSIONS_DOWNLOAD_PAUSED;
                    }
                    break;
                }

                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                {
                    synchronized(mLock)
                    {
                        // Each failure code is logged and kept so callers can tell which failure
                        // happened; for example, code 17 gives state 3 and error 17.
                        Log.e(TAG, "onDownloadStateChanged - STATE_FAILED: " + newState);
                        mDownloadError = newState;
                        mDownloadState = GOOGLE_EXPANSION_DOWNLOAD_FAILED;
                    }
                    break;
                }
            }
        }

        @Override
        public void onDownloadProgress(d.e.b.f.a.a.a_2 progress)
        {
            synchronized(mLock)
            {
                // Only the b field of the progress report is kept, and each report overwrites the
                // previous value.
                mCurFileSizeBytes = progress.b;
            }
        }

        @Override
        public void onServiceConnected(Messenger messenger) {
            // Wraps the service's messenger in d_2 and passes it the stub's a() result. This needs
            // mDownloaderClientStub to be non-null here, and only startDownload assigns it.
            mRemoteService = new d_2(messenger);
            mRemoteService.onClientUpdated(mDownloaderClientStub.a());

        }
    }

    /**
     * The getters take mLock so that a poller on another thread sees the latest values the
     * callbacks wrote.
     */
    public int getDownloadError()
    {
        synchronized(mLock)
        {
            return mDownloadError;
        }
    }
    
    public int getDownloadState()
    {
        synchronized(mLock)
        {
            return mDownloadState;
        }
    }

    public long getCurFileSizeBytes()
    {
        synchronized(mLock)
        {
            return mCurFileSizeBytes;
        }
    }

    /**
     * It can be called from any thread because the work is posted to the UI thread. It needs
     * onCreate to have set mActivity first, or the runOnUiThread call throws a
     * NullPointerException.
     */
    public void startDownload() 
    {
        mActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                synchronized(mLock)
                {
                    // Resetting before the request means a state left from an earlier attempt,
                    // such as FAILED, isn't reported while this attempt starts.
                    mDownloadState = GOOGLE_EXPANSION_NOT_DOWNLOADING;
                }

                int startResult;
                Intent launchIntent = mActivity.getIntent();
                // The notification intent reopens this same activity class with the launch
                // intent's action and categories. CLEAR_TOP brings an existing instance forward
                // instead of stacking a new one on top of it.
                Intent intentToLaunchThisActivityFromNotification = new Intent(mActivity, mActivity.getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                // getCategories returns null when the launch intent has no categories, hence the
                // check.
                if (launchIntent.getCategories() != null)
                {
                    for ( String category : launchIntent.getCategories())
                    {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity from Notification
                PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // Request to start the download
                try {
                    startResult = DownloaderService.startDownloadServiceIfRequired(mActivity, pendingIntent, CDGoogleExpansionDownloaderService.class);
                } catch (PackageManager.NameNotFoundException e) {
                    synchronized(mLock)
                    {
                        mDownloadState = GOOGLE_EXPANSION_NOT_DOWNLOADING;
                    }

                    Log.e(TAG, "startDownload() failed:");
                    e.printStackTrace();
                    // After a failed start no stub is created and the state stays NOT_DOWNLOADING,
                    // so pollers see no progress.
                    return;
                }

                // 0 means no download is required
                if (startResult != 0) 
                {
                    synchronized(mLock)
                    {
                        mCurFileSizeBytes = 0;
                    }
                    //  Download requested. Create download service stub for CDDownloaderClient
                    if (mDownloaderClientStub != null) {
                        // The earlier stub gets the same b call that onStop makes before its
                        // reference is replaced.
                        mDownloaderClientStub.b(mActivity);
                    }

                    // Every new stub is built around the one mClient, so its callbacks update this
                    // glue's fields.
                    mDownloaderClientStub = new c_2(mClient,
                            CDGoogleExpansionDownloaderService.class);
                    mDownloaderClientStub.a(mActivity);
                } 
                else 
                {
                    synchronized(mLock)
                    {
                        // With nothing to download, COMPLETE is set directly and no stub is built.
                        mDownloadState = GOOGLE_EXPANSION_DOWNLOAD_COMPLETE;
                    }
                }
            }                   
        });
    }

    public CDGoogleExpansionGlue() {
        mActivity = null;
        mClient = null;
        mDownloaderClientStub = null;
        mRemoteService = null;
        mCurFileSizeBytes = 0;
        mDownloadError = 0;
    }

    public void onCreate(Activity activity, Bundle saveInstanceState, String googlePlayPublicKey) {
        // The cast throws ClassCastException if the activity isn't a StaticLibLoader.
        mActivity = (StaticLibLoader)activity;
        mClient = new CDDownloaderClient();

        mGooglePlayPublicKey = googlePlayPublicKey;
    }

    /**
     * Calls a on the stub, matching the b call in onStop. Nothing happens until startDownload has
     * created a stub.
     */
    public void onResume() 
    {
        mActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.a(mActivity);
                }
            }           
        });
    }

    public void onStop()
    {
        mActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.b(mActivity);
                }
            }           
        });
    }


    /**
     * Returns the canonical obb directory plus a name of the form main or patch, version, package
     * and .obb. For example, isMain true, version 3 and package p.q give .../main.3.p.q.obb.
     */
    public String getExpansionFilePath(boolean isMain, int fileVersion)
    {
        final String packageName = mActivity.getPackageName();
        // The path stays empty unless storage is mounted, the obb directory exists and its
        // canonical path resolves. Whether the file itself exists is never checked.
        String filePath = new String();

        final String mediaState = Environment.getExternalStorageState();
        if (mediaState.equals(Environment.MEDIA_MOUNTED)) 
        {
            File externalStorageDir = Environment.getExternalStorageDirectory();
            File expPath = new File(externalStorageDir.toString() 
                    + "/Android/obb/" + packageName);
            if (expPath.exists()) 
            {
                String extFilename = isMain ? "main." : "patch.";
                extFilename += fileVersion + "." + packageName + ".obb";

                try
                {
                    String canonicalPath = expPath.getCanonicalPath();
                    filePath = canonicalPath + "/" + extFilename;
                }
                catch (IOException e)
                {
                    Log.d(TAG, "getExpansionFilePath() \"" + expPath.toString()
                            + "\" getCanonicalPath() failed");

                    e.printStackTrace();
                    // If canonicalisation fails, the path is reset to empty so a partly built path
                    // is never returned.
                    filePath = "";
                }
            }
            else
            {
                Log.d(TAG, "getExpansionFilePath() \"" + expPath.toString()
                        + "\" does not exist");
            }
        }
        else
        {
            Log.d(TAG, "getExpansionFilePath() No shared storage available");
        }

        return filePath;
    }
}
