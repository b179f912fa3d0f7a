/*
 * Serves as the Android activity that native game code calls into for device facts, HTTP
 * transfers, dialogs, notifications, sharing, scheduled alarms, sensor data and text rasterising.
 * Query methods pick a value by small integer selector constants and return it directly, while
 * slower work either hops to the UI thread through runOnUiThread or runs on a BackgroundTask
 * worker thread and reports back through CDAndroidNativeCalls. Both HTTP paths share one
 * OkHttpClient, turn the caller's header text into a map through HTTPParameters, and end each
 * request with deliverHTTPResults keyed by the native pointer. Progress-notification state is
 * guarded by mProgressSyncLock, and scheduled alarm IDs persist between runs as a hex list in
 * SharedPreferences.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.os.ResultReceiver;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.b;
import com.google.androidgamesdk.GameActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BigTextStyle;
import unnamed.NotificationBuilder;
import unnamed.PackageInfoHelper;
import unnamed.PlayCoreLogger;
import unnamed.ReviewErrorCodes;
import unnamed.ReviewException;
import unnamed.ReviewRequestCall;
import unnamed.ReviewRequestRunnable;
import unnamed.ReviewService;
import unnamed.ServiceConnectionManager;
import unnamed.ServicesNotAvailableException;
import unnamed.ServicesRepairableException;

/** Common Android API wrappers used by the native game code. */
public class CDAndroidJavaUtils extends GameActivity implements SensorEventListener {
  protected Activity  mCachedActivity           = null;
  private String    uniqueID                    = null;

  /**
   * Returned unchanged by getSystemString for ANDROID_STR_USER_AGENT; it starts empty and is
   * protected so a subclass can set it.
   */
  protected String              mUserAgent      = "";

  /**
   * Returned unchanged by getSystemString for ANDROID_STR_LOGIN_STUB_OVERRIDE; empty unless a
   * subclass assigns it.
   */
  protected String    mloginStubOverride = "";

  /**
   * Intent extra keys carried by the restart intent that triggerReboot builds, and read back from
   * the launch intent by getRebootReason, getRebootCount and triggerReboot itself.
   */
  private static final String REBOOT_REASON                   = "rebootReason";
  private static final String REBOOT_COUNT                    = "rebootCount";

  /**
   * IDs of scheduled alarms, rebuilt from SharedPreferences by parseAlarmNotificationIDs. It is
   * null until that runs, so commitAlarmNotificationIDs may only be called after a parse has
   * filled it.
   */
  private ArrayList<Integer> mNotificationIDs = null;

  private static final boolean DEBUG = false;
  private static final boolean DEBUG_HTTP = false;
  private static final String TAG = CDAndroidJavaUtils.class.getSimpleName();

  /**
   * Captured once when the class loads, so a later change to the process-wide default hostname
   * verifier does not change what DO_NOT_VERIFY checks.
   */
  private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

  /**
   * Hostname check that forwards every call to the captured platform verifier and returns its
   * answer unchanged.
   */
  static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
      @Override
      public boolean verify(String hostname, SSLSession session) {
          return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
      }
  };

  /**
   * Selectors for getSystemInt. Because these are final fields initialised with constant values,
   * Java treats them as constant variables, which is what lets the switch statements below use
   * them as case labels.
   */
  public final int ANDROID_INT_ROTATION             = 1;
  public final int ANDROID_INT_STATUS_BAR_TOP       = 2;
  public final int ANDROID_INT_TITLE_BAR_TOP        = 3;
  public final int ANDROID_INT_PADDING_TOP          = 4;
  public final int ANDROID_INT_DISPLAY_WIDTH        = 5;
  public final int ANDROID_INT_DISPLAY_HEIGHT       = 6;
  public final int ANDROID_INT_NUM_CPU_CORES        = 7;
  public final int ANDROID_INT_RAM_AVAILABLE        = 8;
  public final int ANDROID_INT_VERSION_CODE         = 9;
  public final int ANDROID_INT_SDK_VERSION          = 10;
  public final int ANDROID_INT_FACEBOOK_VERSION     = 11;
  public final int ANDROID_INT_SCREEN_ORIENTATION   = 12;

  /**
   * Selectors for getSystemLong; only these two have cases there, and any other value returns -1.
   */
  public final int ANDROID_LONG_DOWNLOAD_CACHE_SIZE = 1;
  public final int ANDROID_LONG_TOTAL_KERNEL_MEMORY = 2;

  /**
   * Selectors for getSystemString. Values with no case in that switch, such as
   * ANDROID_STR_ANDROID_ID or ANDROID_STR_CPU_ABI2, fall to the default branch and return an empty
   * string.
   */
  public final int ANDROID_STR_INTERNAL_PATH        = 1;
  public final int ANDROID_STR_EXTERNAL_PATH        = 2;
  public final int ANDROID_STR_MODEL                = 3;
  public final int ANDROID_STR_PRODUCT              = 4;
  public final int ANDROID_STR_MANUFACTURER         = 5;
  public final int ANDROID_STR_ANDROID_ID           = 6;
  public final int ANDROID_STR_LANGAUGE             = 7;
  public final int ANDROID_STR_COUNTRY              = 8;
  public final int ANDROID_STR_APP_VERSION          = 9;
  public final int ANDROID_STR_DOWNLOADS_DIR        = 10;
  public final int ANDROID_STR_RANDOM_UUID          = 11;
  public final int ANDROID_STR_PACKAGE_NAME         = 12;
  public final int ANDROID_STR_APK_KEY_HASH         = 13;
  public final int ANDROID_STR_OS_VERSION           = 14;
  public final int ANDROID_STR_OS_CODENAME          = 15;
  public final int ANDROID_STR_BRAND                = 16;
  public final int ANDROID_STR_CPU_ABI              = 17;
  public final int ANDROID_STR_CPU_ABI2             = 18;
  public final int ANDROID_STR_DISPLAY              = 19;
  public final int ANDROID_STR_KEYBOARD             = 20;
  public final int ANDROID_STR_INSTALLER            = 21;
  public final int ANDROID_STR_LANGUAGE_SCRIPT      = 22;
  public final int ANDROID_STR_LOCALE_LIST          = 23;
  public final int ANDROID_STR_DEVICE               = 24;
  public final int ANDROID_STR_LOGIN_STUB_OVERRIDE  = 25;
  public final int ANDROID_STR_ASSET_LISTING        = 26;
  public final int ANDROID_STR_USER_AGENT           = 27;
  /**
   * Read from Build each time an instance of the activity is created.
   */
  private final String deprecated_CPU_ABI            = Build.CPU_ABI;
  private final String deprecated_CPU_ABI2           = Build.CPU_ABI2;

  /**
   * Name of the private preferences file shared by the first-run flag and the getSharedPref and
   * putSharedPref accessors; PREF_FIRST_RUN is the key whose mere presence marks that a run has
   * already happened.
   */
  private final String PREF_PRIVATE_ID               = "CD_PRIVATE_PREFS";
  private final String PREF_FIRST_RUN                = "FIRST_RUN";

  /**
   * Selectors for getSystemBool; any value without a case returns false.
   */
  public final int ANDROID_BOOL_EXT_STORAGE_AVAIL    = 1;
  public final int ANDROID_BOOL_EXT_STORAGE_WRITABLE = 2;
  public final int ANDROID_BOOL_NETWORK_AVAIL        = 3;
  public final int ANDROID_BOOL_IS_FINISHING         = 4;
  public final int ANDROID_BOOL_IS_DEBUGGABLE        = 5;
  public final int ANDROID_BOOL_IS_FIRST_RUN         = 6;

  /**
   * Selectors for getSystemFloat; any other value returns 0.
   */
  public final int ANDROID_FLOAT_XDPI               = 1;
  public final int ANDROID_FLOAT_YDPI               = 2;

  /**
   * Limit on chained automatic restarts: triggerReboot exits instead of restarting once the
   * incoming launch intent already carries this count.
   */
  private final int REBOOT_MAX_COUNT             = 3;
  /**
   * Used both as the preferences file name and as the key inside that file which holds the hex ID
   * list.
   */
  private final String PREF_ALARM_NOTIFICATIONS         = "CD_ALARMS";

  /**
   * Typeface cache created lazily by setUpTextPaint and keyed by the family and style bits it
   * packs into one int, so each combination is created once per activity instance.
   */
  private HashMap<Integer, Typeface>  mFontMap  = null;
  private         final Charset         UTF8_CHARSET = Charset.forName("UTF-8");

  /**
   * WindowManager fetched on first use by the pre-Android-11 metrics and rotation helpers and then
   * reused.
   */
  private       WindowManager           mWindowMgr = null;
  /**
   * Set by deprecatedCreateProgressDialog and cleared by deprecatedHideProgressDialog; while it is
   * null, deprecatedBumpProgressDialog stores bumps in mMissedProgressBumps instead of applying
   * them.
   */
  private       ProgressDialog  mDeprecatedProgressDialog = null;

  /**
   * Filled by SetUpIgnoringSocketFactory: the system trust manager, the default socket factory
   * seen at that moment, and the factory built around the delegating trust manager.
   */
  private X509TrustManager      mOrigTrustManager      = null;
  private boolean               mLastTrustManagerWasIgnorer = false;
  private SSLSocketFactory      mPreviousSocketFactory = null;
  private SSLSocketFactory      mIgnoringSocketFactory = null;


  /**
   * Guards mProgressNotification, which is built and posted on the UI thread but also edited from
   * the caller's thread by setProgressDialogMessage and bumpProgressDialog.
   */
  private final Object    mProgressSyncLock     = new Object();
  private NotificationBuilder     mProgressNotification = null;
  /**
   * Progress increments waiting to be applied; only deprecatedBumpProgressDialog adds to it, and
   * both bump paths drain it before applying their own step.
   */
  private int                   mMissedProgressBumps = 0;
  /**
   * Range and position copied into the notification on every bump; showProgressDialog resets both
   * before building a new notification.
   */
  private int                   mProgressMax         = 100;
  private int                   mCurrentProgress     = 0;

  /**
   * Fixed notification ID, so every show or update replaces the single progress notification
   * instead of adding another.
   */
  private static final int PROGRESS_NOTIFICATION_ID         = 9001;

  /**
   * mDidParseIcons flips to true before icons.txt is read, so a failed read is not retried and
   * mIconNames then stays null.
   */
  private Boolean mDidParseIcons = false;
  private String[] mIconNames    = null;

  /**
   * createAccelerometerInstance fills the manager and sensor once, and mAccelerometerEnabled stops
   * a second listener registration on the same activity.
   */
  private SensorManager mSensorManager = null;
  private Sensor mAccelerometer = null;
  private boolean mAccelerometerEnabled = false;

    /**
     * Dump data to logcat as hex.
     *
     * @param data The bytes to format and display.
     */
    public static void DumpHex(byte[] data) {
        // Hex digits indexed by nibble value. Each byte prints as high nibble then low nibble, so
        // 0x4A becomes 4A, and the signed byte -1 becomes FF because each shifted value is masked
        // with 0x0F before indexing.
        final char[] lookup = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
                                           'C', 'D', 'E', 'F' };
        int i, j, offset;
        StringBuilder line = new StringBuilder();
        StringBuilder lineAscii = new StringBuilder();

        // The first row's offset label is written by hand as 0000:, because the loop only builds
        // labels for rows that follow a completed one.
        line.append(lookup[0]);
        line.append(lookup[0]);
        line.append(lookup[0]);
        line.append(lookup[0]);
        line.append(':');

        Log.e(TAG, "Offs  x0 x1 x2 x3 x4 x5 x6 x7 x8 x9 xA xB xC xD xE xF \"      ASCII     \"");

        // i indexes the data and j counts output positions; they stay equal through the loop, and
        // j is reused afterwards to pad the last row.
        for (i = 0, j = 0; i < data.length; i++, j++) {
            // Only characters 33 to 126 appear in the ASCII column; spaces, control codes and
            // negative bytes, which covers every value above 0x7F, print as a blank.
            if (data[i] > 32 && data[i] < 127) {
                lineAscii.append((char) (data[i]));
            } else {
                lineAscii.append(' ');
            }
            line.append(' ').append(lookup[(data[i] >> 4) & 0x0F]).append(lookup[(data[i] & 0x0F)]);

            // After every sixteenth byte, when j ends in 0xF, the row is logged together with its
            // ASCII column and fresh builders are started.
            if ((j & 0x0F) == 0x0F) {
                Log.e(TAG, line.toString() + " \"" + lineAscii.toString() + "\"");
                line = new StringBuilder();
                lineAscii = new StringBuilder();

                // The next row's label is the byte offset as four hex digits, so offset 32 gives
                // 0020:. Only the low 16 bits are printed, so offsets beyond 0xFFFF wrap. No label
                // is made when the data ended exactly at a row end.
                if (j + 1 != data.length) {
                    offset = j + 1;
                    line.append(lookup[(offset >> 12) & 0x0F]);
                    line.append(lookup[(offset >> 8) & 0x0F]);
                    line.append(lookup[(offset >> 4) & 0x0F]);
                    line.append(lookup[(offset & 0x0F)]);
                    line.append(':');
                }
            }
        }

        // A partial last row is padded with __ markers to sixteen columns: 20 bytes leave j at 20,
        // so twelve markers are added before the row is logged. Data that is a multiple of 16 long
        // needs no final row, and empty data logs only the header.
        if ((j & 0x0F) != 0) {
            while ((j & 0x0F) != 0) {
                line.append(" __");
                j++;
            }
            Log.e(TAG, line.toString() + " \"" + lineAscii.toString() + "\"");
        }
    }

    /** Set up a socket factory whose trust manager delegates to the system trust manager.
     */
    private void SetUpIgnoringSocketFactory() {
        // Initialising with a null KeyStore makes the factory use the system's installed CA
        // certificates. If this throws, the factory stays null and trustAllCerts remains null
        // below.
        TrustManagerFactory originalTrustManagerFactory = null;
        try {
            originalTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            originalTrustManagerFactory.init((KeyStore)null);
        } catch (Exception e) {
            Log.e(TAG, "Error in SetUpIgnoringSocketFactory");
            Log.e(TAG, "Error: " + e.toString());
            Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
        }

        TrustManager[] trustAllCerts = null;
        if (originalTrustManagerFactory != null) {
            // Only the first trust manager returned is used, cast to X509TrustManager, and the
            // current default SSL socket factory is recorded before the new one is built.
            mOrigTrustManager = (X509TrustManager)originalTrustManagerFactory.getTrustManagers()[0];
            mPreviousSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            // Create a trust manager that delegates server certificate chain checks to the system
            trustAllCerts = new TrustManager[] {new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return mOrigTrustManager.getAcceptedIssuers();
                }
                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    mOrigTrustManager.checkClientTrusted(certs, authType);
                }
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    mOrigTrustManager.checkServerTrusted(certs, authType);
                }
            }
            };
        }

        SSLContext sc = null;
        try {
            // When trustAllCerts is null, SSLContext.init falls back to the default trust
            // managers, so a context is still produced even if the factory lookup above failed.
            sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, null);
        } catch (Exception e) {
            Log.e(TAG, "Error in SetUpIgnoringSocketFactory");
            Log.e(TAG, "Error: " + e.toString());
            Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
        }

        // The factory is only built and kept in mIgnoringSocketFactory; this method does not
        // install it as any default.
        if (sc != null) {
            mIgnoringSocketFactory = sc.getSocketFactory();
        }
    }

    /**
     * Serialises mNotificationIDs to one comma-separated string of lowercase hex and writes it
     * with commit, which is synchronous, so the list is on disk before the caller continues. IDs
     * 1, 10 and 255 are stored as 1,a,ff, which parseAlarmNotificationIDs reads back with radix
     * 16.
     */
    private void commitAlarmNotificationIDs() {
        // Capacity guess of nine characters per ID: up to eight hex digits plus a separating
        // comma.
        final StringBuilder   storeString = new StringBuilder(mNotificationIDs.size() * 9);
        boolean         hasChunk    = false;

        for ( int alarmNotificationID : mNotificationIDs ) {
            if ( hasChunk ) {
                storeString.append(",");
            }
            hasChunk = true;
            storeString.append (Integer.toString(alarmNotificationID, 16));
        }

        Context context  = getApplicationContext();

        // Locks the object that LifeCycleEvents.getGameInstance() returns, the same call
        // parseAlarmNotificationIDs synchronises on, so whenever both get the same object the read
        // and the write of the stored list cannot interleave.
        synchronized (LifeCycleEvents.getGameInstance()) {
            final SharedPreferences pref = context.getSharedPreferences(PREF_ALARM_NOTIFICATIONS, Context.MODE_PRIVATE);

            if (pref != null) {
                final SharedPreferences.Editor ed = pref.edit();
                ed.putString(PREF_ALARM_NOTIFICATIONS, storeString.toString());
                ed.commit();
            }
        }
    }

    /**
     * Counts a read-only mount as available; isExternalStorageWritable below accepts only a
     * read-write mount.
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    //*******************

    /** Returns an empty asset listing.
     *
     * @return An empty string
     */
    public String GetAssetListing() {
        return "";
    }

    /** Get the size of a remote file by requesting its first byte.
     *
     * @param fileUrl The URL of the file we want the file size for
     * @return the length of the file, in bytes, or 0 on failure.
     */
    public int GetCloudFileSize(String fileUrl) {
        // Asks for byte 0 only, so a server that honours ranges can answer with a Content-Range
        // header whose part after the slash is the full size, without sending the whole file.
        Request request = new Request.Builder()
                .url(fileUrl)
                .addHeader("Range", "bytes=0-0")
                .build();

        // The response is closed by try-with-resources on every return path, and any non-2xx
        // status returns 0.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.e(TAG, "GetCloudFileSize: Request failed. HTTP Code: " + response.code());
                return 0;
            }

            String rangeHeader = response.header("Content-Range");
            if (rangeHeader != null) {

                // Parses the total after the last slash, so bytes 0-0/52428800 gives 52428800. A
                // header ending in a slash returns 0 through the log branch, and a non-numeric
                // total such as * returns 0 through the parse error.
                final int slashIndex = rangeHeader.lastIndexOf('/');
                if (slashIndex != -1 && slashIndex < rangeHeader.length() - 1) {
                    String totalSizeString = rangeHeader.substring(slashIndex + 1);
                    try {
                        long contentLength = Long.parseLong(totalSizeString);
                        // The cast to int keeps only the low 32 bits of the parsed size.
                        return (int) contentLength;
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "GetCloudFileSize: Could not parse file size.");
                        return 0;
                    }
                }
                else {
                    Log.e(TAG, "GetCloudFileSize: Content-Range header format unexpected: " + rangeHeader);
                }
            }
            else {
                // A response without Content-Range falls back to Content-Length; with neither
                // header the method returns 0.
                String contentLengthHeader = response.header("Content-Length");
                if (contentLengthHeader != null) {
                    try {
                        long contentLength = Long.parseLong(contentLengthHeader);
                        return (int) contentLength;
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "GetCloudFileSize: Could not parse Content-Length.");
                        return 0;
                    }
                }
            }
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "GetCloudFileSize: An I/O error occurred during the request to " + fileUrl + ": " + e.getMessage());
            return 0;
        }
    }

   //*******************

    public String NewStringUTF8(byte[] data) {
        // Decodes with UTF-8 explicitly rather than the platform default; malformed sequences
        // become the replacement character instead of throwing.
        return new String(data, UTF8_CHARSET);
    }

   //*******************

    private TextPaint setUpTextPaint(int inFont, int inMonospace, boolean inBold, boolean inItalic) {
        // Builds a TextPaint in the requested family and style whose line height, descent minus
        // ascent, fits within inFont pixels; calculateWrapLength and the three textAsBitmap
        // methods measure and draw with it, so they all agree on size.
        final DisplayMetrics    metrics     = new DisplayMetrics();
        // Bold and italic combine with bitwise or, so both give BOLD_ITALIC and neither gives
        // NORMAL.
        final int               style       = (inBold ? Typeface.BOLD : Typeface.NORMAL) | (inItalic ? Typeface.ITALIC : Typeface.NORMAL);

        if (mFontMap == null) {
            mFontMap = new HashMap<Integer, Typeface>();
        }

        // Cache key packs the family into bits 0 and 1, bold into bit 2 and italic into bit 3;
        // monospace family 1 with bold gives key 5, serif italic gives 10.
        final int       key = (inMonospace & 3) | (inBold ? 4 : 0) | (inItalic ? 8 : 0);
        Typeface typeface;
        if ( mFontMap.containsKey(key)) {
            typeface = mFontMap.get(key);
        }
        else {
            // 1 picks monospace, 2 serif, 3 sans-serif, and any other value the default family.
            switch(inMonospace) {
                case 1:  typeface = Typeface.create(Typeface.MONOSPACE, style);
                    break;
                case 2:  typeface = Typeface.create(Typeface.SERIF, style);
                    break;
                case 3:  typeface = Typeface.create(Typeface.SANS_SERIF, style);
                    break;
                default: typeface = Typeface.create(Typeface.DEFAULT, style);
                    break;
            }


            mFontMap.put(key, typeface);
        }

        float           scaledSize  = 0.0f;
        // The starting size is inFont scaled by screen density: on Android 12 and later densityDpi
        // divided by 160, so inFont 20 at 480 dpi starts at 60; older versions use
        // DisplayMetrics.density from the legacy helpers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            scaledSize = getResources().getConfiguration().densityDpi / 160.0f * inFont;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getDepricatedMetrics_30(metrics);
            scaledSize = inFont * metrics.density;
        } else {
            getDepricatedMetrics(metrics);
            scaledSize = inFont * metrics.density;
        }

        // Start at the scaled size and shrink it one pixel at a time until the
        // text height fits within the requested font size.

        TextPaint       paint = new TextPaint (Paint.ANTI_ALIAS_FLAG);

        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);

        float           descent = 0.0f;
        float           ascent  = 0.0f;
        // The size is set before each test and then post-decremented, so the paint keeps the last
        // size tried: the first whole-pixel step down from the start whose descent minus ascent is
        // no more than inFont. The body always runs at least once.
        do {
            paint.setTextSize(scaledSize--);
            descent = paint.descent();
            ascent = paint.ascent();
        } while(descent - ascent > inFont);


        return paint;
    }

   //*******************

    public int calculateWrapLength(String inText, int inTextLen, int inFont, int inMonospace, boolean inBold, boolean inItalic, float scaleFontSize, boolean wrapWord, boolean fTrimTrailingSpaces, boolean fTrimLeadingSpaces, boolean doTruncate) {
        // Returns how many characters of inText fit in one line of width scaleFontSize with
        // setUpTextPaint's paint, optionally backing up to a word break. An inTextLen of -1 means
        // the whole string; any other value first cuts the text to that many characters.
        if ( inTextLen != -1 ) {
            inText = inText.substring(0, inTextLen);    // Check the max length
        }
        final TextPaint paint   = setUpTextPaint (inFont, inMonospace, inBold, inItalic);
        float           width   = 0.0f;
        int             len     = 1;
        // Tracks whether the scan is inside a word. The first character is read here, so the text
        // must not be empty.
        boolean         inChunk = !Character.isWhitespace(inText.charAt(0));
        // split records the prefix length each time the scan moves from a word into whitespace, so
        // it ends as the latest break before the scan stopped, or -1 if there was none.
        int             split   = -1;

        // Measures ever longer prefixes, one character more per pass, until the whole text has
        // been measured or a prefix reaches the width limit.
        while ( len <= inText.length() && width < scaleFontSize ) {
            final boolean isSpace = Character.isWhitespace(inText.charAt(len-1));

            if ( inChunk ) {
                // in Word Chunk
                if ( isSpace ) {
                    split   = len;
                    inChunk = false;
                }
            }
            else {
                // in whitespace
                if ( !isSpace) {
                    inChunk = true;
                }
            }
            width = paint.measureText(inText.substring(0, len));
            len += 1;
        }
        // len is set back to the length of the last prefix that was measured.
        len -= 1;
        if ( width < scaleFontSize ) {
            // Everything fits, just return full length
            return inText.length();
        }
        // We need to truncate
        if ( wrapWord && split != -1 ) {
            // Tracing ab cd when ab c is the first prefix to reach the limit: split was set to 3
            // at the space, len ends at 4, and word wrapping sets len to 2, the length of ab.
            len = split - 1;
        }

        // Advances len over whitespace that follows the cut point, so in the example len goes from
        // 2 to 3 and the returned count includes the space, letting the next line begin at cd.
        if ( fTrimTrailingSpaces ) {
            while ( len < inText.length() && Character.isWhitespace(inText.charAt(len))) {
                len += 1;
            }
        }

        return len;
    }

   //*******************

    public void cancelHTTPProcess(Object task, boolean mayInterrupt) {
        // task is the object the GET path registers with native code through
        // setHTTPProcessInstance. Cancelling only sets a flag that BackgroundTask checks before
        // its work starts, so a transfer already under way runs to completion.
        if ( task != null ) {
            ((ProcessHTTPGetTask)task).cancel(mayInterrupt);
        }
    }

   //*******************

    public void allowDeviceToSleep(final boolean finalAllow) {
        // Toggles FLAG_KEEP_SCREEN_ON on the UI thread: true clears the flag so the device may
        // sleep, false sets it. A missing window means no change.
        final Activity fActivity = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = fActivity.getWindow();
                if (window != null) {
                    if (finalAllow) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        return;
                    }
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

   //*******************

    public void controlSoftKeyboard(final boolean fShow, final int fFlags, final int inputType) {
        // Grabs the root view on the calling thread; the show or hide work runs on the UI thread.
        // Both paths that call the input method manager pass a SoftKeyboardResult so its result
        // code reaches native code.
        final View fView = getWindow().getDecorView().getRootView();
        final Activity fActivity = CDAndroidJavaUtils.this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager  inputMgr    = (InputMethodManager)fActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

                if ( fView != null && inputMgr != null ) {
                    if ( fShow ) {

                        setInputType(inputType);    // Implemented by subclasses

                        // The root view is made focusable, focused and given a restarted input
                        // connection so the newly set input type is in place before the keyboard
                        // is requested.
                        fView.setFocusable(true);
                        fView.setFocusableInTouchMode(true);
                        fView.requestFocus();
                        inputMgr.restartInput(fView);
                        inputMgr.showSoftInput(fView, fFlags, new SoftKeyboardResult());
                    }
                    else {
                        View    currentFocus = null;
                        // On hide, the root view stops being focusable and whatever view currently
                        // holds focus gives it up.
                        fView.setFocusable(false);
                        fView.setFocusableInTouchMode(false);
                        currentFocus = fActivity.getCurrentFocus();
                        if (currentFocus != null) {
                            currentFocus.clearFocus();
                        }
                        // On Android 11 and later the window's insets controller hides the IME and
                        // the method returns, so no SoftKeyboardResult is sent on that path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            final WindowInsetsController insetsController = fActivity.getWindow().getInsetsController();
                            if (insetsController != null) {
                                insetsController.hide(WindowInsets.Type.ime());
                                return;
                            }
                        }
                        // Older versions, or a null controller, hide through the input method
                        // manager with the focused view's window token, or the root view's when
                        // nothing is focused.
                        inputMgr.hideSoftInputFromWindow ((currentFocus != null ? currentFocus : fView).getWindowToken(), fFlags, new SoftKeyboardResult());
                    }
                }
                else {
                    Log.i(TAG, "CDAndroidJavaUtils::controlSoftKeyboard() fView == null || inputMgr == null!");
                }
            }
        });
    }

   //*******************

    public void setInputType(int inInputType) {
        // Stubbed here, implemented in subclasses
    }

    //*******************
   //*******************

    class CpuFilter implements FileFilter {
        /**
         * Accepts only names of cpu followed by exactly one digit, so cpu0 through cpu9 match
         * while cpufreq, cpuidle and cpu10 do not.
         */
        @Override
        public boolean accept(File pathname) {
            //Check if filename is "cpu", followed by a single digit number
            return Pattern.matches("cpu[0-9]", pathname.getName());
        }
    }

   //*******************

    public class SoftKeyboardResult extends ResultReceiver {
        /**
         * With a null handler, onReceiveResult runs directly on whichever thread delivers the
         * result instead of being posted to a looper.
         */
        public SoftKeyboardResult() {
            super(null);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle inData) {
           // Forwards the input method's result code to native code under id 31.
           CDAndroidNativeCalls.deliverLong(31, resultCode );
       }
    }

    /**
     * Parameters for an HTTP process
     *
     */
    public class HTTPParameters {
        /**
         * Bit flags combined into options; parseHeaders reads the four ACCEPT_* bits and
         * ENABLE_GZIP when choosing default headers.
         */
        final public static long IGNORE_INVALID_CERT = 4;
        final public static long NO_COOKIES = 2;
        final public static long ACCEPT_JSON = 8;
        final public static long ACCEPT_IMAGE = 16;
        final public static long ACCEPT_OCTET_STREAM = 32;
        final public static long ACCEPT_TEXT = 64;
        final public static long ENABLE_GZIP = 128;

        /**
         * headers holds the caller's raw text and headerMap is rebuilt from it on each
         * parseHeaders call; numBytes stays -1 unless a valid Range header is parsed.
         */
        private URL url;
        private String headers;
        private long numBytes = -1;
        private HashMap<String, String> headerMap;
        private String requestMethod;
        private long options;

        public HTTPParameters(URL url, String headers, String requestMethod, long options) {
            this.url = url;
            this.headers = headers;
            headerMap = new HashMap<String, String>();
            this.requestMethod = requestMethod;
            this.options = options;
        }

        private HTTPParameters() {
        }

        /**
         * Lines are split on newlines and then at the first colon, so Key1: value1 maps Key1 to
         * the value with its leading space kept. Lines without a colon, including the empty piece
         * after a trailing newline, are skipped.
         */
        public HashMap<String, String> parseHeaders() {

            // HEAD requests get neither a default Content-Transfer-Encoding nor an Accept header;
            // every other default starts out needed.
            boolean needs_Content_Transfer_Encoding = !requestMethod.equalsIgnoreCase("HEAD");
            boolean needs_Content_Type              = true;
            boolean needs_Accept_Charset            = true;
            boolean needs_User_Agent                = true;
            boolean needs_Connection                = true;
            boolean needs_Cache_Control             = true;
            boolean needs_Accept                    = !requestMethod.equalsIgnoreCase("HEAD");
            boolean needs_Accept_Encoding           = true;

            // Later lines with the same exact name overwrite earlier ones in the map, while the
            // needs_ flags compare names case-insensitively.
            headerMap = new HashMap<String, String>();
            String[] headers = this.headers.split("\\n", -1);

            for (String header : headers ) {
                String[] headComponents = header.split(":",2);
                if ( 2 == headComponents.length ) {

                    boolean ignoreHeader = false;

                    // For HEAD, a caller's Content-Length and Content-Transfer-Encoding lines are
                    // dropped from the map, and the latter also suppresses that default.
                    if ( requestMethod.equalsIgnoreCase("HEAD") ) {
                        ignoreHeader = headComponents[0].equalsIgnoreCase("Content-Length");
                        if ( headComponents[0].equalsIgnoreCase("Content-Transfer-Encoding") ) {
                            ignoreHeader = true;
                            needs_Content_Transfer_Encoding = false;
                        }
                    }
                    if ( !ignoreHeader ) {
                        headerMap.put(headComponents[0], headComponents[1]);

                        final String name = headComponents[0];
                        if ( name.equalsIgnoreCase("Accept-Charset") ) {
                            needs_Accept_Charset = false;
                        }
                        if ( name.equalsIgnoreCase("Content-Type") ) {
                            needs_Content_Type = false;
                        }
                        if ( name.equalsIgnoreCase("Content-Transfer-Encoding") ) {
                            needs_Content_Transfer_Encoding = false;
                        }
                        if ( name.equalsIgnoreCase("User-Agent") ) {
                            needs_User_Agent = false;
                        }
                        if ( name.equalsIgnoreCase("Connection") ) {
                            needs_Connection = false;
                        }
                        if ( name.equalsIgnoreCase("Cache-Control") ) {
                            needs_Cache_Control = false;
                        }
                        if ( name.equalsIgnoreCase("Accept") ) {
                            needs_Accept = false;
                        }
                        if ( name.equalsIgnoreCase("Accept-Encoding") ) {
                            needs_Accept_Encoding = false;
                        }
                        if ( name.equalsIgnoreCase("Range") ) {
                            // The value must match bytes=N-M with optional spaces,
                            // case-insensitively; open forms such as bytes=100- leave numBytes at
                            // -1.
                            final Matcher matcher = HTTPRangePattern.matcher(headComponents[1]);
                            if (matcher.matches()) {
                                // A range spec that requests the bytes from N to M inclusive (M > N) is interpreted to return either
                                // (M-N)+1 bytes if they are available, or as much of the range as the server has available.

                                long startRange = Long.parseLong(matcher.group(1));
                                long endRange = Long.parseLong(matcher.group(2));
                                // Only a strictly increasing range sets numBytes, so bytes=5-5
                                // leaves it at -1.
                                if (endRange > startRange) {
                                    // range: 0-2 = 3 bytes
                                    numBytes = (endRange - startRange) + 1;
                                }
                            }
                        }
                    }
                }
            }

            // Each default is added only when the caller supplied no header of that name in any
            // letter case.
            if ( needs_Accept_Charset ) {
                headerMap.put("Accept-Charset", "UTF-8");
            }
            if ( needs_Content_Type ) {
                headerMap.put("Content-Type", "application/octet-stream");
            }
            if ( needs_Content_Transfer_Encoding ) {
                headerMap.put("Content-Transfer-Encoding", "binary");
            }
            if ( needs_User_Agent ) {
                headerMap.put("User-Agent", "GameClient");
            }
            if ( needs_Connection ) {
                headerMap.put("Connection", "Keep-Alive");
            }
            if ( needs_Cache_Control ) {
                headerMap.put("Cache-Control", "no-cache");
            }
            if ( needs_Accept ) {
                if ( 0 == (options & (ACCEPT_JSON | ACCEPT_IMAGE | ACCEPT_OCTET_STREAM | ACCEPT_TEXT)) ) {
                    options |= (ACCEPT_JSON | ACCEPT_IMAGE | ACCEPT_OCTET_STREAM | ACCEPT_TEXT);
                }
                String requestedTypes = "";
                if ( 0 != (options & ACCEPT_JSON) ) {
                    requestedTypes += "application/json";
                }
                if ( 0 != (options & ACCEPT_IMAGE) ) {
                    if ( requestedTypes.length() > 0 ) {
                        requestedTypes += ", ";
                    }
                    requestedTypes += "image/*";
                }
                if ( 0 != (options & ACCEPT_OCTET_STREAM) ) {
                    if ( requestedTypes.length() > 0 ) {
                        requestedTypes += ", ";
                    }
                    requestedTypes += "application/octet-stream";
                }
                if ( 0 != (options & ACCEPT_TEXT) ) {
                    if ( requestedTypes.length() > 0 ) {
                        requestedTypes += ", ";
                    }
                    requestedTypes += "text/*";
                }
                headerMap.put("Accept" ,requestedTypes );
            }
            // gzip is requested only when ENABLE_GZIP is set and the caller did not send its own
            // Accept-Encoding.
            if ( needs_Accept_Encoding && 0 != (options & ENABLE_GZIP)) {
                headerMap.put("Accept-Encoding", "gzip" );
            }

            return headerMap;
        }

        public URL getURL() {
            return url;
        }

        public String getRequestMethod() {
            return requestMethod;
        }

        public long getNumBytes() {
            return numBytes;
        }

        public long getOptions() {
            return options;
        }

    }
    /**
     * Matches a Range value such as bytes=0-2, with optional surrounding spaces, and captures the
     * start and end numbers.
     */
    private static Pattern HTTPRangePattern = java.util.regex.Pattern.compile("\\s*bytes\\s*=\\s*(\\d+)-(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * Runs doInBackground() on a new thread, then onPostExecute() on the UI thread.
     */
    public abstract class BackgroundTask<Tparam,Tres> {

        /**
         * m_isCanceled is read once, just before doInBackground starts; m_mayInterrupt is only
         * stored.
         */
        private Boolean m_isCanceled=false;
        private Boolean m_mayInterrupt=false;
        private Activity activity;
        private Tres result;

        public BackgroundTask(Activity activity) {
            this.activity=activity;
        }

        /**
         * Each execute call starts a new plain thread, with no pool or queue, so concurrent calls
         * run in parallel.
         */
        public void execute(final Tparam... params) {

            startBackground(params);
        }

        private void startBackground(final Tparam[] params) {

            new Thread( new Runnable() {
                public void run() {
                    // A cancel that lands before the worker reaches this check skips both
                    // doInBackground and onPostExecute.
                    if (m_isCanceled) {
                        return;
                    }

                    // The result is kept in a field and onPostExecute is posted to the given
                    // activity's UI thread with it.
                    result = doInBackground(params);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                }
            }).start();
        }

        /**
         * Sets flags only; it does not interrupt a thread that is already running.
         */
        public void cancel(boolean mayInterrupt) {
            m_isCanceled=true;
            m_mayInterrupt=mayInterrupt;
        }

        public Boolean isCancelled() {
            return m_isCanceled;
        }

        public abstract Tres doInBackground(Tparam... args);

        public abstract void onPostExecute(Tres result);
    }


    /**
     * Downloads a URL into the app's files directory and reports the status, headers and saved
     * path to native code through deliverHTTPResults, all from the worker thread.
     */
    public class ProcessHTTPGetTask extends BackgroundTask <HTTPParameters, Boolean> {

        /**
         * Per-request results sent to native code; responseCode starts at 1000 and is replaced by
         * the HTTP status or by an error code.
         */
        private long cdUserPtr;
        private boolean useSecure;
        private int responseCode;
        private String contentType;
        private String responseMessage;
        private String responseHeader = null;
        private boolean successfulRequest;

        public ProcessHTTPGetTask(Activity activity,long cdUserPtr, boolean useSecure) {
            super(activity);
            this.cdUserPtr = cdUserPtr;
            this.useSecure = useSecure;
            this.successfulRequest = false;
        }

        private ProcessHTTPGetTask(Activity activity) {
            super(activity);
        }

        @Override
        public Boolean doInBackground(HTTPParameters... params) {

            // Of the parsed headers, only the Range entry is copied onto a GET request; the
            // others, defaults included, are not sent.
            HashMap<String,String> headerMap = params[0].parseHeaders();

            Request request;

            // This comparison is case-sensitive, unlike the checks in parseHeaders, so only HEAD
            // in capitals builds a HEAD request and anything else becomes a GET.
            if(params[0].getRequestMethod().equals("HEAD"))
            {
                request = new Request.Builder().url(params[0].getURL())
                        .head()
                        .build();
            }
            else {
                String rangeHeader = headerMap.get("Range");
                if (rangeHeader != null) {
                    request = new Request.Builder().url(params[0].getURL())
                            .addHeader("Range", rangeHeader)
                            .build();
                } else {
                    request = new Request.Builder().url(params[0].getURL())
                            .build();
                }
            }

            // 1000 marks that no status is known yet; a non-2xx response leaves it at 1000,
            // because the status is copied only on success.
            responseCode = 1000;
            contentType = null;
            try (Response response = client.newCall(request).execute()) {

                if(response.isSuccessful()) {
                    responseCode = response.code();
                    responseHeader = response.headers().toString();
                    FileOutputStream fileStream = null;
                    try
                    {
                        // The file is named after the last segment of the URL-decoded path, so
                        // /dl/pack%201.bin is written as pack 1.bin directly in the files
                        // directory, replacing any file of that name.
                        String decodedURI = URLDecoder.decode(params[0].getURL().toURI().getPath(), "UTF-8");
                        File path = new File(decodedURI);
                        File dir = getApplicationContext().getFilesDir();
                        File file = new File(dir, path.getName());
                        // Because the name has no directory part, the parent is the files
                        // directory itself; mkdirs matters only if that directory is missing.
                        File parent = file.getParentFile();
                        if ( parent != null ) {
                            if ( !parent.exists() ) {
                                parent.mkdirs();
                            }
                        }
                        InputStream inStream = response.body().byteStream();
                        fileStream = new FileOutputStream(file);

                        // Copies the body in reads of up to 8196 bytes until read returns -1.
                        final int BUF_SIZE = 8196;
                        byte[] buffer = new byte[BUF_SIZE];
                        while (true) {
                            int byteCount = inStream.read(buffer);
                            if (byteCount == -1) {
                                break;
                            }
                            fileStream.write(buffer, 0, byteCount);
                        }
                        fileStream.flush();
                        fileStream.close();
                        inStream.close();
                        successfulRequest = true;
                        responseMessage = response.message();

                        if (response.body().contentType() != null) {
                            contentType = response.body().contentType().toString();
                        }
                        // On this path native code first receives status 199 with the absolute
                        // file path; the delivery after the outer try follows later with
                        // responseCode and no path.
                        CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, null, 199, responseMessage, responseHeader, contentType, file.getAbsolutePath());
                    }
                    catch (Exception e) {
                        Log.e(TAG, "CDAndroidJavaUtils: Exception: " + e.getMessage());
                    }
                    finally {
                        response.close();
                        response.body().close();
                        if (fileStream != null) fileStream.close();
                    }
                }
                else
                {
                    Log.e(TAG,"CDAndroidJavaUtils: Response Not successful: " + response.message() + " and code = " +response.code());
                }
            } catch (Exception e) {

                // Timeouts arrive as InterruptedIOException, which SocketTimeoutException extends,
                // and become 408; FileNotFoundException becomes 404.
                if ( e instanceof InterruptedIOException ) {
                    responseCode = 408;
                    Log.e(TAG, "ProcessHTTPGetTask timed out accessing: " + params[0].getURL());
                }
                else if ( e instanceof FileNotFoundException ) {
                    responseCode = 404;
                    Log.e(TAG, "ProcessHTTPGetTask URL not found accessing: " + params[0].getURL());
                }
                else {
                    Log.e(TAG, "Error in ProcessHTTPGetTask accessing: " + params[0].getURL());
                    // These checks run in order and a later match overwrites an earlier one.
                    // Subclasses sit below their parents, so SSLHandshakeException ends at 1010
                    // rather than 1009 and ConnectException at 1016 rather than 1014.
                    if (e instanceof  HttpRetryException) responseCode =  1005;
                    if (e instanceof  MalformedURLException) responseCode =  1006;
                    if (e instanceof  ProtocolException) responseCode =  1008;
                    if (e instanceof  SSLException) responseCode = 1009;
                    if (e instanceof  SSLHandshakeException) responseCode = 1010;
                    if (e instanceof  SSLKeyException) responseCode = 1011;
                    if (e instanceof  SSLPeerUnverifiedException) responseCode = 1012;
                    if (e instanceof  SSLProtocolException) responseCode = 1013;
                    if (e instanceof  SocketException) responseCode = 1014;
                    if (e instanceof  BindException) responseCode = 1015;
                    if (e instanceof  ConnectException) responseCode = 1016;
                    if (e instanceof  NoRouteToHostException) responseCode = 1017;
                    if (e instanceof  PortUnreachableException) responseCode = 1018;
                    if (e instanceof  UnknownHostException) responseCode = 1019;
                    if (e instanceof  UnknownServiceException) responseCode = 1020;
                    if (e instanceof  ZipException) responseCode = 1021;
                    // Any exception none of the checks matched, such as a plain IOException or an
                    // IllegalArgumentException, becomes 1001.
                    if ( responseCode == 1000 )  {
                        responseCode = 1001;
                    }

                    Log.e(TAG, "Error: " + e.toString() + " responseCode = " + responseCode + " responseMessage = \"" + responseMessage + "\"");
                    Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                }
            }
            // Passes null for this pointer to setHTTPProcessInstance, the reverse of the
            // registration made in getHTTPContent, before the final report.
            CDAndroidNativeCalls.setHTTPProcessInstance(cdUserPtr, null );
            // Sent after both success and failure, carrying responseCode and a null path.
            CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, null, responseCode, responseMessage, responseHeader, contentType, null);
            return successfulRequest;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Do nothing here!  The native side gets called from inside doInBackground()
        }
    }


    /**
     * Run an HTTP GET process on a background thread.
     *
     * @param cdUserPtr a pointer value to the native code area
     * @param host the remote host to connect to
     * @param pathAppart the path section of the url after the domain to request
     * @param port a port, 0 being the system default
     * @param bSecure true for SSL
     * @param headers the headers to attach to this request
     * @param type the request method
     * @param options option flags for this request
     */
    public void getHTTPContent(final long cdUserPtr, String host, String pathAppart, int port, boolean bSecure, String headers, String type, long options) {
        try {
            URL url;
            String protocol;
            final String fPathAppart;

            protocol = bSecure ? "https" : "http";

            // A path without a leading slash gets one, so api/x and /api/x build the same URL; an
            // empty path stays empty.
            if (pathAppart.length() > 0 && pathAppart.charAt(0) != '/') {
                fPathAppart = "/".concat(pathAppart);
            } else {
                fPathAppart = pathAppart;
            }

            // Port 0 uses the constructor without a port, leaving the scheme's default of 80 or
            // 443.
            if ( port == 0 ) {
                url = new URL(protocol, host, fPathAppart);
            }
            else {
                url = new URL(protocol, host, port, fPathAppart);
            }

            final Activity fActivity = this;
            final boolean  fUseSecure = bSecure;
            final HTTPParameters parameters =  new HTTPParameters(url, headers, type, options);

            // A helper thread registers the task with native code before execute starts the task's
            // own worker thread, so registration always precedes the clearing call in
            // doInBackground.
            new Thread( new Runnable() {
                public void run() {
                    try {
                        BackgroundTask<HTTPParameters, Boolean> pgTask;

                        pgTask = new ProcessHTTPGetTask(fActivity, cdUserPtr, fUseSecure);

                        CDAndroidNativeCalls.setHTTPProcessInstance(cdUserPtr, pgTask);

                        pgTask.execute(parameters);
                    } catch(Exception e) {
                        Log.e(TAG, "Error attempting ProcessHTTPGetTask()" + e.toString());
                        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                        // 1096 reports a failure creating or starting the task on the helper
                        // thread.
                        CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, null, 1096, null, headers, null, null);
                    }
                }
            }).start();

        } catch(Exception e) {
            Log.e(TAG, "Error in postHTTPContent()" + e.toString());
            Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
            // 1097 reports a failure building the URL on the calling thread, for example a port
            // outside the valid range.
            CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, null, 1097, null, headers, null, null);
        }
    }


    /**
     * Sends the caller's body with the caller's method and every parsed header, then reads the
     * whole response body into memory and returns it to native code.
     */
    public class ProcessHTTPPostTask extends BackgroundTask <HTTPParameters, byte[]> {

        private long cdUserPtr;
        private boolean useSecure;
        private int responseCode;
        private String contentType;
        private String responseMessage;
        private byte[] cdBody;
        private static final String charset = "UTF-8";
        private String responseHeader  = null;

        public ProcessHTTPPostTask(Activity activity, long cdUserPtr, boolean useSecure, byte[] cdBody) {
            super(activity);
            this.cdUserPtr = cdUserPtr;
            this.useSecure = useSecure;
            this.cdBody = cdBody;
        }

        private ProcessHTTPPostTask(Activity activity) {
            super(activity);
        }

        @Override
        public byte[] doInBackground(HTTPParameters... params) {
            // returnValue stays null for non-2xx responses and errors; unlike the GET task,
            // responseCode is taken from any response that arrives, so a 500 is reported as 500.
            byte[] returnValue = null;
            responseCode = 1000;
            responseMessage = "";
            contentType = null;

            URL url = params[0].getURL();
            // The URL's path and query, used only to name the resource in the failure log.
            String filename = url.getFile();
            File file = new File(filename);
            Response response = null;

            try {
                HashMap<String,String> headerMap = params[0].parseHeaders();

                // The body has no media type of its own; the Content-Type sent comes from the
                // header map, which defaults to application/octet-stream.
                RequestBody body = RequestBody.create(cdBody);

                String requestMethod = params[0].getRequestMethod();
                // A null or empty method means POST. OkHttp's builder rejects a body on GET or
                // HEAD, and that exception lands in the catch below as 1001.
                String method = (requestMethod == null || requestMethod.isEmpty()) ? "POST" : requestMethod;

                Request.Builder request = new Request.Builder()
                        .url(url)
                        .method(method, body);

                // Every parsed header is added, including the defaults parseHeaders filled in.
                for ( Map.Entry<String, String> entry : headerMap.entrySet() ) {
                    request.addHeader(entry.getKey(), entry.getValue());
                }
                Request builtRequest = request.build();

                response = client.newCall(builtRequest).execute();

                responseCode = response.code();
                responseMessage = response.message();
                responseHeader = response.headers().toString();

                if (response.isSuccessful()) {

                    ResponseBody responseBody = response.body();
                    InputStream ips = new BufferedInputStream(responseBody.byteStream());
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();


                    // Reads in chunks of up to 2048 bytes into a growing in-memory buffer, so the
                    // whole response is held at once.
                    byte[] chunk = new byte[2048];
                    while (true) {
                        int byteCount = ips.read(chunk);
                        if (byteCount <= 0) {
                            break;
                        }
                        buf.write(chunk, 0, byteCount);
                    }
                    buf.close();
                    ips.close();

                    returnValue = buf.toByteArray();
                    if (responseBody.contentType() != null) {
                        contentType = responseBody.contentType().toString();
                    }

                } else {
                    Log.e(TAG, "ProcessHTTPPostTask. OKHTTP POST unsuccessful for file!!!!!() = ");
                    Log.e(TAG, "OKHTTP POST unsuccessful for file " + file.getName() + " with error = " + responseCode + " , message = " + responseMessage);
                }
            } catch (Exception e) {

                if ( e instanceof InterruptedIOException ) {
                    responseCode = 408;
                    Log.e(TAG, "ProcessHTTPPostTask timed out accessing: " + params[0].getURL());
                }
                else if ( e instanceof FileNotFoundException ) {
                    responseCode = 404;
                    Log.e(TAG, "ProcessHTTPPostTask URL not found accessing: " + params[0].getURL());
                }
                else {
                    Log.e(TAG, "Error in ProcessHTTPPostTask accessing: " + params[0].getURL());
                    if (e instanceof  HttpRetryException) responseCode =  1005;
                    if (e instanceof  MalformedURLException) responseCode =  1006;
                    if (e instanceof  ProtocolException) responseCode =  1008;
                    if (e instanceof  SSLException) responseCode = 1009;
                    if (e instanceof  SSLHandshakeException) responseCode = 1010;
                    if (e instanceof  SSLKeyException) responseCode = 1011;
                    if (e instanceof  SSLPeerUnverifiedException) responseCode = 1012;
                    if (e instanceof  SSLProtocolException) responseCode = 1013;
                    if (e instanceof  SocketException) responseCode = 1014;
                    if (e instanceof  BindException) responseCode = 1015;
                    if (e instanceof  ConnectException) responseCode = 1016;
                    if (e instanceof  NoRouteToHostException) responseCode = 1017;
                    if (e instanceof  PortUnreachableException) responseCode = 1018;
                    if (e instanceof  UnknownHostException) responseCode = 1019;
                    if (e instanceof  UnknownServiceException) responseCode = 1020;
                    if (e instanceof  ZipException) responseCode = 1021;
                    if ( responseCode == 1000 )  {
                        responseCode = 1001;
                    }

                    Log.e(TAG, "Error: " + e.toString() + " responseCode = " + responseCode + " responseMessage = \"" + responseMessage + "\"");
                    Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                }
            } finally {
                // The response is closed on every path, including after a failed read.
                if (response != null) response.close();
            }

            // Exactly one delivery per request, carrying the body bytes or null.
            CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, returnValue, responseCode, responseMessage, responseHeader, contentType, null);
            return returnValue;
        }

        @Override
        public void onPostExecute(byte[] result) {
            // Do nothing here!  The native side gets called from inside doInBackground()
        }
    }


    /**
     * Post content to a specific HTTP server. This is done asynchronously.
     *
     * The headers string must have this format:
     *
     *   Key1: value1\nKey2: value2\nKey3: value3\n
     *
     * The Key/Value pairs will be placed directly into the HTTP header from this service
     *
     * @param cdUserPtr     A pointer to a native user-defined data module.
     * @param host          The target host to connect to
     * @param pathAppart    The path to the resource, starting with a slash character.
     * @param port          The target port to connect to. 0 for the service default.
     * @param bSecure       <strong>true</strong> if the desired connection is
     *                      using secure transfer.
     * @param body          The byte array with the body to send
     * @param headers       A list of headers to include in the request
     * @param type          The request method; "POST" if empty
     * @param options       Any options/data elements for this request
     */
    public void postHTTPContent(final long cdUserPtr, String host, String pathAppart, int port, boolean bSecure, byte[] body, String headers, String type, long options) {
        try {
            URL url;

            String protocol = bSecure     ? "https" : "http";

            // Same leading-slash rule as getHTTPContent, applied to the parameter itself.
            if ( 0 < pathAppart.length() && pathAppart.charAt(0) != '/' ) {
                pathAppart = "/".concat( pathAppart );
            }

            if ( port == 0 ) {
                url = new URL(protocol, host, pathAppart);
            }
            else {
                url = new URL(protocol, host, port, pathAppart);
            }

            final Activity fActivity = this;
            final boolean  fUseSecure = bSecure;
            final HTTPParameters parameters =  new HTTPParameters(url, headers, type, options);

            final byte[] cdBody = body;

            new Thread( new Runnable() {
                public void run() {
                    try {
                        // Unlike the GET path, POST tasks are not registered through
                        // setHTTPProcessInstance.
                        BackgroundTask<HTTPParameters, byte[]> pgTask = new ProcessHTTPPostTask(fActivity, cdUserPtr, fUseSecure, cdBody);
                        pgTask.execute(parameters);
                    } catch(Exception e) {
                        Log.e(TAG, "Error attempting ProcessHTTPPostTask()" + e.toString());
                        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                        // 1098 reports a failure starting the task and 1099 below a failure
                        // building the URL; both echo the request body back to native code.
                        CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, cdBody, 1098, null, headers, null, null);
                    }
                }
            }).start();

        } catch(Exception e) {
            Log.e(TAG, "Error in postHTTPContent()" + e.toString());
            Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
            CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, body, 1099, null, headers, null, null);
        }
    }

   //*******************

    public boolean isMailClientPresent() {
        // Counts activities that accept a multi-attachment send of message/rfc822, the type
        // sendEmail uses; zero means no mail-capable app resolved.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");

        return queryIntentActivities(intent, 0).size() != 0;
    }

   //*******************

     /**
      * Get a string from below java, selected by index.
      *
      * @param index The string to return, one of the ANDROID_STR_* values
      *
      * @return The requested string, or an empty string for an unknown index
      */
    public String getSystemString(int index) {
        String retVal = "";
         PackageInfo        pInfo;

         switch(index) {
             // Each signing certificate is hashed with the SHA digest alias and Base64-encoded.
             // Base64.DEFAULT ends each hash with a newline, which the trim after each append
             // removes, so two signers yield hash1,hash2 with no line breaks.
             case ANDROID_STR_APK_KEY_HASH         :

                 String partSignature;
                 try {
                      // Android 9 and later read signers from the signing info and break out here;
                      // older versions use the GET_SIGNATURES path. A failed lookup or digest
                      // returns the exception's name as the string.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                          for (Signature signature : PackageInfoHelper.getSigningInfo(getPackageInfo(
                                  getApplicationContext().getPackageName(),
                                  PackageManager.GET_SIGNING_CERTIFICATES)).getApkContentsSigners()) {
                              MessageDigest md = MessageDigest.getInstance("SHA");
                              md.update(signature.toByteArray());
                              if (0 < retVal.length()) {
                                  retVal = retVal.concat(",");
                              }
                              partSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                              retVal = (retVal.concat(partSignature)).trim();
                          }
                          break;
                      }
                     retVal = deprecatedGetPackageSignatures();
                 } catch (PackageManager.NameNotFoundException e) {
                     retVal = "NameNotFoundException";
                 } catch (NoSuchAlgorithmException e) {
                     retVal = "NoSuchAlgorithmException";
                 }
                 break;
             case ANDROID_STR_APP_VERSION          :
                 try {
                     // versionName can be null when the manifest sets none; an exception leaves
                     // the empty default.
                     pInfo = getPackageInfo(getPackageName(), 0);
                     retVal = pInfo.versionName;

                 } catch ( Exception e ) {
                     Log.e(TAG, "Error in getSystemString():" + e.toString());
                     Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                 }
                 break;
            case ANDROID_STR_DOWNLOADS_DIR      :
                // From Android 10 on this returns an empty string; earlier versions create the
                // public Downloads directory if needed and return its path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return "";
                }
                 File dir = deprecatedGetExternalStorage();
                 dir.mkdirs();

                 retVal = dir.getAbsolutePath();
                 break;
             case ANDROID_STR_RANDOM_UUID        :
                 retVal = UUID.randomUUID().toString();
                 break;

             case ANDROID_STR_PACKAGE_NAME       :
                 retVal =  getApplicationContext().getPackageName();
                 break;

             case ANDROID_STR_INSTALLER          :
                // Android 11 and later read the installing package from InstallSourceInfo, whose
                // answer can be null; a lookup failure gives an empty string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        final InstallSourceInfo source = getApplicationContext().getPackageManager()
                                .getInstallSourceInfo(getApplicationContext().getPackageName());
                        retVal = "";
                        if (null != source) {
                            retVal = source.getInstallingPackageName();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        retVal = "";
                    }
                    break;
                }
                retVal = deprecatedGetInstallerPackageName();
                break;

            case ANDROID_STR_USER_AGENT:
                retVal = mUserAgent;
                break;

            case ANDROID_STR_LOGIN_STUB_OVERRIDE:
                retVal = mloginStubOverride;
                break;

             case ANDROID_STR_INTERNAL_PATH      : retVal=getApplicationContext().getFilesDir().getAbsolutePath();
                 break;
             case ANDROID_STR_EXTERNAL_PATH      : retVal=getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
                 break;
             case ANDROID_STR_MODEL              : retVal= Build.MODEL;
                 break;
             case ANDROID_STR_PRODUCT            : retVal= Build.PRODUCT;
                 break;
             case ANDROID_STR_MANUFACTURER       : retVal= Build.MANUFACTURER;
                 break;
             case ANDROID_STR_COUNTRY            :
                 retVal = Locale.getDefault().getCountry();
                 break;
             case ANDROID_STR_LANGAUGE           :
                 retVal = Locale.getDefault().getLanguage();
                 break;
             case ANDROID_STR_OS_VERSION:
                 retVal = Build.VERSION.RELEASE;
                 break;
             case ANDROID_STR_OS_CODENAME:
                 retVal = Build.VERSION.CODENAME;
                 break;
             case ANDROID_STR_BRAND:
                 retVal = Build.BRAND;
                 break;

             case ANDROID_STR_CPU_ABI:
                 // All supported ABIs, most preferred first, joined with semicolons, such as
                 // arm64-v8a;armeabi-v7a;armeabi.
                 retVal = TextUtils.join(";", Build.SUPPORTED_ABIS);
                 break;

             case ANDROID_STR_DISPLAY:
                 retVal = Build.DISPLAY;
                 break;

             case ANDROID_STR_KEYBOARD:
                 // The component name of the input method currently set as the default.
                 retVal = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                 break;

             case ANDROID_STR_LANGUAGE_SCRIPT:
                 retVal = Locale.getDefault().getScript();
                 break;

             case ANDROID_STR_LOCALE_LIST:
                 // Tags use BCP 47 form, so a device with two languages set returns something like
                 // en-US,fr-FR.
                 retVal = LocaleList.getAdjustedDefault().toLanguageTags(); // Multiple comma separated locale codes
                 break;

             case ANDROID_STR_DEVICE:
                 retVal = Build.DEVICE;
                 break;

             case ANDROID_STR_ASSET_LISTING:
                 retVal = GetAssetListing();
                 break;

             default:
                 retVal = "";
                 break;
         }

         return retVal;
     }

    public boolean isGoogleLoginV2() {
        return true;
    }

    /** Check if we are running in Google Play Games for PC
     *
     *  @return true if we are
     */
    public boolean isGooglePlayGamesForPC() {
        // True when the package manager reports the named system feature.
        return getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    //*******************

   /** Get an int from below java.  The "query" variable maps as follows:
    * <ol>
    * <li> 1) Rotation
   * <li> 2) Status Bar Top Y
   * <li> 3) Title Bar Top Y
   * <li> 4) Raw Viewport Padding Top Y
   * <li> 5) Display Width
   * <li> 6) Display Height
   * <li> 7) Number of CPU Cores
   * <li> 8) Available RAM in MB
   * <li> 9) App version code
   * <li> 10) SDK version
   * <li> 11) Facebook app version code
   * <li> 12) Screen orientation
   * </ol>
   *
   * @param query An integer value representing the query to make
   *
   * @return The value returned, or -1 if an invalid number was passed
   */
    public int getSystemInt(int query) {
        int   value = -1;

        switch(query) {
            case ANDROID_INT_ROTATION :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // A Surface rotation constant, 0 to 3 for 0, 90, 180 and 270 degrees.
                    value = getDisplay().getRotation();
                } else {
                    value = getDepricatedRotation();
                }
                break;

            // Top of the visible display frame, which sits below the status bar while that bar is
            // showing.
            case ANDROID_INT_STATUS_BAR_TOP : {
                Rect r = new Rect();
                View view = getWindow().getDecorView().getRootView();
                view.getWindowVisibleDisplayFrame(r);
                value = r.top;    // Direct calculation
            }
            break;

            case ANDROID_INT_TITLE_BAR_TOP : {
                final Window win = getWindow();
                final View contentView = win.findViewById(android.R.id.content);
                // Top of the content view relative to its parent in the window.
                value = contentView.getTop();
            }
            break;

            case ANDROID_INT_PADDING_TOP    : {
                View rootView = getWindow().getDecorView().getRootView();
                value = rootView.getPaddingTop();
            }
            break;

            case ANDROID_INT_DISPLAY_WIDTH : {
                // Android 12 and later use the current window's bounds; older versions use the
                // whole display's real size, so in split-screen the two disagree.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    value = getWindowManager().getCurrentWindowMetrics().getBounds().width();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    value = getDepricatedWidth_30();
                } else {
                    value = getDepricatedWidth();
                }
                Log.i(TAG, "ANDROID_INT_DISPLAY_WIDTH: " + value);
            }
            break;

            case ANDROID_INT_DISPLAY_HEIGHT : {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    value = getWindowManager().getCurrentWindowMetrics().getBounds().height();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    value = getDepricatedHeight_30();
                } else {
                    value = getDepricatedHeight();
                }
                Log.i(TAG, "ANDROID_INT_DISPLAY_HEIGHT: " + value);
            }
            break;

            case ANDROID_INT_NUM_CPU_CORES :
                try {
                    // Counts cpuN entries in the kernel's CPU directory; if that directory can't
                    // be listed, listFiles returns null and the resulting exception yields 1.
                    File curDir = new File("/sys/devices/system/cpu/");
                    File[] files = curDir.listFiles(new CpuFilter());
                    value = files.length;
                } catch (Exception e) {
                    value = 1;
                }
                break;

            case ANDROID_INT_RAM_AVAILABLE :
                ActivityManager.MemoryInfo	mi = new ActivityManager.MemoryInfo();
                ActivityManager 		activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

                activityManager.getMemoryInfo(mi);
                // Available memory in whole MiB, so 3221225472 bytes gives 3072.
                value = (int)(mi.availMem / (1024 * 1024));
                break;

            case ANDROID_INT_VERSION_CODE:
                try {
                    PackageInfo pInfo = getPackageInfo(getPackageName(), 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // The long version code is cast to int, keeping only its low 32 bits.
                        value = (int) pInfo.getLongVersionCode();
                    } else {
                        value = depricatedGetVersionCode(pInfo);
                    }
                } catch ( Exception e ) {
                    Log.e(TAG, "Error in getSystemInt():" + e.toString());
                    Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                }
                break;

            case ANDROID_INT_FACEBOOK_VERSION:
                try {
                    // Reads another installed app's version code; if that app is absent the
                    // exception leaves -1.
                    PackageInfo fbInfo = getPackageInfo("com.facebook.katana", 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        value = (int) fbInfo.getLongVersionCode();
                    } else {
                        value = depricatedGetVersionCode(fbInfo);
                    }
                } catch ( Exception e ) {
                    Log.e(TAG, "Error in getSystemInt():" + e.toString());
                    Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                }
                break;

            case ANDROID_INT_SDK_VERSION:
                value=Build.VERSION.SDK_INT;
                break;

            case ANDROID_INT_SCREEN_ORIENTATION:
                ActivityInfo[] activityInfo;
                try {
                    Context context = getApplicationContext();
                    PackageInfo packageInfo = getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    // Takes the manifest screenOrientation of the first activity listed; no
                    // activities or a failed lookup leave -1.
                    activityInfo = packageInfo.activities;

                    if (activityInfo.length > 0) { // should only be one
                        value = activityInfo[0].screenOrientation;
                    }
                } catch ( Exception e ) {
                    Log.e(TAG, "Error in getSystemInt() " + e.toString());
                    Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                }
                break;

            default :
                value = -1;
                break;
        }

        return value;
    }

   //*******************

   /** Get a long from below java.
    *<p>
    * Currently the "query" variable maps as follows:
    * <ol>
    * <li> 1) The available space in the download cache in bytes
    * <li> 2) Total memory in bytes
    * </ol>
    *
    * @param query An integer value representing the query to make
    *
    * @return The value returned, or -1 if an invalid number was passed
    */
    public long getSystemLong(int query) {
        long lValue = -1;

        switch(query) {
            case ANDROID_LONG_TOTAL_KERNEL_MEMORY:
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(memInfo);
                lValue = memInfo.totalMem;
                break;

            case  ANDROID_LONG_DOWNLOAD_CACHE_SIZE:
                File file = Environment.getDownloadCacheDirectory();
                StatFs stat = new StatFs(file.getPath());
                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();

                // Keep 4 blocks in reserve
                availableBlocks -= 4;
                // 4096-byte blocks with 1000 available give 996 times 4096, or 4079616 bytes;
                // fewer than four free blocks give a negative value.
                lValue =  blockSize * availableBlocks;
                break;
        }
        return lValue;
    }

   //*******************

    public boolean getSystemBool(int index) {
        boolean bValue = false;

        switch(index) {
            // Writable means mounted read-write; available also accepts read-only, matching the
            // static helpers above.
            case ANDROID_BOOL_EXT_STORAGE_WRITABLE:
                return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            case ANDROID_BOOL_EXT_STORAGE_AVAIL:
                String state = Environment.getExternalStorageState();

                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // We can read and write the media
                    return true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    // We can only read the media
                    return true;
                } else {
                    // We can neither read nor write
                    return false;
                }
            case ANDROID_BOOL_NETWORK_AVAIL:
               bValue = isNetworkAvailable();
                break;

            case ANDROID_BOOL_IS_FINISHING:
                bValue = isFinishing();
                break;

            case ANDROID_BOOL_IS_DEBUGGABLE:
                // Reads the debuggable flag from the app's ApplicationInfo.
                bValue = ( 0 != ( ApplicationInfo.FLAG_DEBUGGABLE & getApplicationContext().getApplicationInfo().flags ));
                break;

            case ANDROID_BOOL_IS_FIRST_RUN : {
                final SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_PRIVATE_ID, Context.MODE_PRIVATE);

                // The key is written on the first call and not removed here, so this returns true
                // once per install until app data is cleared; commit writes synchronously, so an
                // immediate second call already sees it.
                if (!pref.contains(PREF_FIRST_RUN) ) {
                    final SharedPreferences.Editor ed = pref.edit();

                    ed.putBoolean(PREF_FIRST_RUN, false);
                    ed.commit();
                    bValue = true;
                }
            }
            break;

            default:
                break;
        }

        return bValue;
    }

   //*******************

     /**
      * Get a float from below java.  Currently the "query" variable maps as follows:
      *
      * <ol>
      * <li> 1) x DPI
      * <li> 2) y DPI
      * </ol>
      *
      * @param query An integer value representing the query to make
      * @return The value returned, or 0 if an invalid number was passed
      */
    public float getSystemFloat(int query) {
        float value = 0;
        final DisplayMetrics metrics = new DisplayMetrics();

        switch(query) {
            case ANDROID_FLOAT_XDPI :

                // On Android 12 and later both axes report the configured densityDpi, so a 420 dpi
                // setting gives 420 for each; older versions report the panel's measured xdpi or
                // ydpi.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    value = getResources().getConfiguration().densityDpi;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        getDepricatedMetrics_30(metrics);
                    } else {
                        getDepricatedMetrics(metrics);
                    }
                    value = metrics.xdpi;
                }
                Log.i ( TAG, "ANDROID_FLOAT_XDPI " + value);

                break;

            case ANDROID_FLOAT_YDPI :

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    value = getResources().getConfiguration().densityDpi;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        getDepricatedMetrics_30(metrics);
                    } else {
                        getDepricatedMetrics(metrics);
                    }
                    value = metrics.ydpi;
                }
                Log.i ( TAG, "ANDROID_FLOAT_YDPI " + value);

                break;
        }

        return value;
    }

   //*******************

    public String getSystemFeaturesJSON() {
        // Builds a JSON array with one object per system feature, each holding flags, name,
        // GLESversion and version.
        FeatureInfo[] features = getApplicationContext().getPackageManager().getSystemAvailableFeatures();
        JSONArray featureArray = new JSONArray();
        for (FeatureInfo feature : features) {
            JSONObject featureObject = new JSONObject();
            try {
                featureObject.put("flags", feature.flags);
                String name = feature.name;
                // Named features report GLESversion 0. An unnamed entry carries the OpenGL ES
                // requirement, packed as major in the high 16 bits and minor in the low 16, so
                // 196610 (0x30002) means 3.2, and its name is written as an empty string.
                if (name != null) {
                    featureObject.put("name", name);
                    featureObject.put("GLESversion", 0);
                } else {
                    featureObject.put("name", "");
                    featureObject.put("GLESversion", feature.reqGlEsVersion);
                }
                featureObject.put("version", feature.version);
            } catch (JSONException e) {
                Log.e(TAG, "Unable to add feature properties to JSONObject", e);
            }
            featureArray.put(featureObject);
        }
        return featureArray.toString();
    }

   //*******************

   /**
    * Display a native Dialog box to the user.
    *
    * @param messageText The message to display to the user
    * @param button1Text The name of the positive button.
    * @param button2Text The name of the negative button, or empty for no button.
    * @param cancelText  Non-empty if the dialog can be cancelled.
    * @param titleText   The title, or empty for no title.
    */
    public void displayAlert(final String messageText, final String button1Text, final String button2Text, final String cancelText, final String titleText) {
        final CDAndroidJavaUtils fActivity = this;

        runOnUiThread(new Runnable() {
            public void run() {
                // Built on the UI thread. Native code hears back through deliverLong with id 57: 1
                // for the positive button, 2 for the negative, 3 for a cancel.
                AlertDialog.Builder alert = new AlertDialog.Builder(fActivity);

                alert.setMessage(messageText);
                // Empty strings mean leave out, giving no title or no negative button; the
                // arguments must be non-null because their lengths are read.
                if ( titleText.length() > 0 ) {
                    alert.setTitle(titleText);
                }
                boolean isBtnCnclVisible = false;
                if (cancelText.length() > 0) {
                    isBtnCnclVisible = true;
                }
                // cancelText is never displayed; it only decides whether back or an outside tap
                // may cancel the dialog, and only then is the cancel listener attached.
                alert.setCancelable(isBtnCnclVisible);

                alert.setPositiveButton(button1Text, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        CDAndroidNativeCalls.deliverLong(57, 1);
                    }
                });
                if (button2Text.length() > 0) {
                    alert.setNegativeButton(button2Text, new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            CDAndroidNativeCalls.deliverLong(57, 2);
                        }
                    });
                }
                if (isBtnCnclVisible) {
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            CDAndroidNativeCalls.deliverLong(57, 3);
                        }
                    });
                }
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
    }

    //*******************

    public void displayFatalError(final String fMessage) {
        final Activity fActivity = this;

        runOnUiThread(new Runnable() {
            public void run() {
                // Not cancelable, so the single button is the only way to close it; pressing it
                // sends true to native code under id 26.
                AlertDialog.Builder alert = new AlertDialog.Builder(fActivity);
                alert.setMessage(fMessage);
                alert.setCancelable(false);
                alert.setPositiveButton(R.string.bad_install_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        CDAndroidNativeCalls.deliverBoolean(26, true);
                    }
                });
                alert.create().show();
            }
        });
    }

    //*******************

    private String deprecatedGetPackageSignatures() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        // Pre-Android-9 form of the key hash in getSystemString, reading the GET_SIGNATURES list
        // and producing the same comma-joined Base64 digests.
        PackageInfo info = getPackageInfo(getApplicationContext().getPackageName(),
                PackageManager.GET_SIGNATURES);
        String retVal = "", partSignature;
        for (Signature signature : info.signatures) {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            if (0 < retVal.length()) {
                retVal = retVal.concat(",");
            }
            partSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            retVal = (retVal.concat(partSignature)).trim();
        }
        return retVal;
    }

    //*******************

    private String deprecatedGetInstallerPackageName() {
        // Pre-Android-11 installer lookup; the result is null when no installer is recorded.
        return getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
    }

    //*******************

    private long deprecatedGetAvailableSpace(StatFs stat) {
        // Same four-block reserve as the download-cache query, using the int-returning StatFs
        // getters.
        long availableBlocks = stat.getAvailableBlocks() - 4L;
        return availableBlocks * stat.getBlockSize();
    }

    //*******************

    private File deprecatedGetExternalStorage() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    //*******************

    private boolean depricatedIsNetworkAvailable(ConnectivityManager connectivityManager) {
        // Pre-Android-9 check used by isNetworkAvailable: a connected active NetworkInfo counts,
        // and when there is none the active network's capabilities are checked for Wi-Fi or
        // cellular transport.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            // There are no active networks.
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities != null) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true;
                }
            }
        }
        else {
            if (activeNetworkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    //*******************

    public boolean isNetworkAvailable() {
        final PackageManager pm = getApplicationContext().getPackageManager();

        // Without ACCESS_NETWORK_STATE the check cannot be made, so it reports true and leaves the
        // caller to try the network.
        if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", "com.dorralio.nba2km") != PackageManager.PERMISSION_GRANTED) {
            Log.e ( TAG, "isNetworkAvailable(): ACCESS_NETWORK_STATE permission NOT granted!");
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkAvailable;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9 and later ask whether the active network declares internet capability; no
            // active network gives false. This is a declared capability, not a validated
            // connection.
            NetworkCapabilities cap = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (cap != null) {
                isNetworkAvailable = cap.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET);
            } else {
                isNetworkAvailable = false;
            }
        } else {
            isNetworkAvailable = depricatedIsNetworkAvailable(connectivityManager);
            Log.i(TAG, "OLD isNetworkAvailable()" + isNetworkAvailable);
            return isNetworkAvailable;
        }
        return isNetworkAvailable;
    }

    //*******************

    private PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // Android 13 and later need the PackageInfoFlags overload; older versions take the int
        // flags. A missing package throws NameNotFoundException on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return getApplicationContext().getPackageManager().getPackageInfo(packageName,
                    PackageManager.PackageInfoFlags.of(flags));
        }
        return deprecatedGetPackageInfo(packageName, flags);
    }

   //*******************

    private PackageInfo deprecatedGetPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return getApplicationContext().getPackageManager().getPackageInfo(
                packageName, flags);
    }

   //*******************

    private int depricatedGetVersionCode(PackageInfo pInfo) {
        return pInfo.versionCode;
    }

   //*******************

     private List<ResolveInfo> deprecatedQueryIntentActivities(Intent inIntent, int flags) {
         return getApplicationContext().getPackageManager().queryIntentActivities(inIntent, flags);
     }

   //*******************

    private List<ResolveInfo> queryIntentActivities(Intent inIntent, int flags) {
        // Same version split as getPackageInfo, using ResolveInfoFlags on Android 13 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return getApplicationContext().getPackageManager().queryIntentActivities(inIntent, PackageManager.ResolveInfoFlags.of(flags));
        }
        return deprecatedQueryIntentActivities(inIntent, flags);
    }

   //*******************

    private int getDepricatedHeight() {
        // Real metrics cover the whole display, system decoration areas such as the navigation bar
        // included.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    private int getDepricatedHeight_30() {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Unlike the other helpers this uses getMetrics; its callers read only density and dpi from
     * it.
     */
    private void getDepricatedMetrics(DisplayMetrics metrics) {
        if (mWindowMgr == null) {
            mWindowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        mWindowMgr.getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Android 11 variant that asks the activity's own display for its real metrics.
     */
    private void getDepricatedMetrics_30(DisplayMetrics metrics) {
        getDisplay().getRealMetrics(metrics);
    }

    private int getDepricatedRotation() {
        if (mWindowMgr == null) {
            mWindowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowMgr.getDefaultDisplay().getRotation();
    }

    private int getDepricatedWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    private int getDepricatedWidth_30() {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

   //*******************

    private void deprecatedCreateProgressDialog(String message, int maxRange, boolean horizontalStyle) {
        // Legacy dialog path: a positive maxRange gives a determinate range starting at 0,
        // otherwise the dialog keeps its default maximum.
        mDeprecatedProgressDialog = new ProgressDialog(this);

        if ( message.length() > 0 ) {
            mDeprecatedProgressDialog.setMessage(message);
        }
        mDeprecatedProgressDialog.setProgressStyle(horizontalStyle ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
        if ( maxRange > 0 ) {
            mDeprecatedProgressDialog.setProgress(0);
            mDeprecatedProgressDialog.setMax(maxRange);
        }
        mDeprecatedProgressDialog.show();
    }

   //*******************

    private void deprecatedBumpProgressDialog(int amount) {
        // With no dialog showing, bumps are saved: bumps of 2 and 3 before the dialog exists leave
        // 5 pending, and the next bump of 1 applies 5 and then 1.
        final ProgressDialog    dlg       = mDeprecatedProgressDialog;
        final int            newOffset = mMissedProgressBumps;

        if ( null != dlg ) {
            if ( newOffset > 0 ) {
                // We had some bumps pending, so apply them first
                dlg.incrementProgressBy(newOffset);
                mMissedProgressBumps = 0;
            }
            dlg.incrementProgressBy(amount);
        }
        else {
            mMissedProgressBumps = newOffset + amount;
        }
    }

   //*******************

    private void deprecatedSetProgressDialogMessage(String message) {
        final ProgressDialog    dlg = mDeprecatedProgressDialog;

        if ( null != dlg ) {
            dlg.setMessage(message);
        }
   }

   //*******************

    private void deprecatedHideProgressDialog() {
        final ProgressDialog dlg = mDeprecatedProgressDialog;

        if ( null != dlg ) {
            // Dismisses and forgets the dialog, so later bumps are queued again.
            dlg.dismiss();
            mDeprecatedProgressDialog = null;
        }
    }

   //*******************

    /**
     * Show a progress notification to the user.
     *
     * @param message    The message to display to the user
     * @param max        The maximum progress value.
     * @param horizontalStyle  Unused by the notification version.
     */
    public void showProgressDialog(final String message, final int max, final boolean horizontalStyle) {
        final Context fContext = getApplicationContext();
        // Counters reset on the calling thread before the notification is built on the UI thread,
        // so a bump arriving in between advances mCurrentProgress but finds no notification yet.
        mProgressMax = max;
        mCurrentProgress = 0;
        mMissedProgressBumps = 0;

        runOnUiThread(new Runnable() {
            public void run() {
                synchronized ( mProgressSyncLock ) {
                    // Posts to NOTIFICATION_CHANNEL_PROGRESS, which initChannels creates; on
                    // Android 8 and later a notification for a channel that does not exist is not
                    // shown.
                    mProgressNotification = new NotificationBuilder(fContext, "NOTIFICATION_CHANNEL_PROGRESS");

                    mProgressNotification.progressMax = mProgressMax;
                    mProgressNotification.progress = 0;
                    mProgressNotification.progressIndeterminate = false;

                    mProgressNotification.setContentTitle(fContext.getString(R.string.app_name));

                    if ( message.length() > 0 ) {
                        mProgressNotification.setContentText(message);

                        BigTextStyle styleData = new BigTextStyle();
                        // The expanded text passes through NotificationBuilder.limitLength before
                        // it is set.
                        styleData.bigText = NotificationBuilder.limitLength(message);
                        mProgressNotification.setStyle(styleData);
                    }
                    else {
                        // An empty message falls back to the app's PROGRESS string for both the
                        // short and the expanded text.
                        mProgressNotification.setContentText(fContext.getString(R.string.PROGRESS));

                        BigTextStyle styleData = new BigTextStyle();
                        styleData.bigText = NotificationBuilder.limitLength(fContext.getString(R.string.PROGRESS));
                        mProgressNotification.setStyle(styleData);
                    }
                    mProgressNotification.notification.icon = R.mipmap.ic_silhouette;

                    mProgressNotification.color = fContext.getColor(R.color.cd_notification_color);
                    mProgressNotification.setDefaults(Notification.DEFAULT_ALL);

                    // Only the first post may sound or vibrate; updates under the same ID then
                    // replace the notification quietly.
                    mProgressNotification.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);

                    NotificationManager notManager = (NotificationManager) fContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posted under the fixed ID, so showing again replaces the old progress
                    // notification instead of adding one.
                    notManager.notify (PROGRESS_NOTIFICATION_ID, mProgressNotification.build());
                }
            }
        });
    }

    //*******************

    /**
     * Update the message of the progress notification.
     *
     * @param message  The message to set the status update to
     */
    public void setProgressDialogMessage(String message) {
        final Context   fContext  = getApplicationContext();
        // The text is changed under the lock on the calling thread, and the rebuilt notification
        // is posted later on the UI thread; while no notification exists both steps do nothing.
        // Only the short content text changes; the expanded text set at show time stays.
        synchronized ( mProgressSyncLock ) {
            if (null != mProgressNotification) {
                mProgressNotification.setContentText(message);
            }
        }

        runOnUiThread(new Runnable() {
            public void run() {
                NotificationManager notManager = (NotificationManager) fContext.getSystemService(Context.NOTIFICATION_SERVICE);
                synchronized ( mProgressSyncLock ) {
                    if ( null != mProgressNotification ) {
                        notManager.notify(PROGRESS_NOTIFICATION_ID, mProgressNotification.build());
                    }
                }
            }
        });
    }

    //*******************

    /**
     * Bump the native progress display.
     *
     * @param bumpAmount  The amount to bump by, 1 being typical
     */
    public void bumpProgressDialog(int bumpAmount) {
        final Context   fContext  = getApplicationContext();

        // Pending legacy bumps are folded in first; with max 100 and steps of 1, twenty-five calls
        // put the bar at 25 of 100.
        if ( mMissedProgressBumps > 0 ) {
            // First, bump by any missed steps
            mCurrentProgress += mMissedProgressBumps;
            mMissedProgressBumps = 0;
        }
        mCurrentProgress += bumpAmount;

        // Values are copied into the builder under the lock, and the UI-thread post rebuilds from
        // whatever the builder holds when it runs, so bursts of bumps may post the same final
        // value.
        synchronized ( mProgressSyncLock ) {
            if (null != mProgressNotification) {
                mProgressNotification.progressMax = mProgressMax;
                mProgressNotification.progress = mCurrentProgress;
                mProgressNotification.progressIndeterminate = false;
            }
        }

        runOnUiThread(new Runnable() {
            public void run() {
                NotificationManager notManager = (NotificationManager) fContext.getSystemService(Context.NOTIFICATION_SERVICE);
                synchronized ( mProgressSyncLock ) {
                    if (null != mProgressNotification) {
                        notManager.notify(PROGRESS_NOTIFICATION_ID, mProgressNotification.build());
                    }
                }
        }});
    }

    //*******************

    /**
     * Hide the native progress notification.
     */
    public void hideProgressDialog() {
        final Context   fContext  = getApplicationContext();

        runOnUiThread(new Runnable() {
            public void run() {
                NotificationManager notManager = (NotificationManager) fContext.getSystemService(Context.NOTIFICATION_SERVICE);
                synchronized ( mProgressSyncLock ) {
                    // Cancels the fixed-ID notification and drops the builder, which makes later
                    // message and bump calls no-ops until the next show.
                    if ( null != mProgressNotification ) {
                        notManager.cancel( PROGRESS_NOTIFICATION_ID );
                        mProgressNotification = null;
                    }
                }
        }});
    }

   //*******************

    /**
     * Open a web page, either in the embedded web view or in the native web browser.
     * A failure to open the embedded view is written to the log.
     *
     * @param finalURL The URL to open, in the format "https://www.example.com"
     * @param finalEmbedded  a bool indicating if it should be embedded in the app
     */
    public boolean openWebBrowser(String finalURL, boolean finalEmbedded) {
        final Activity fActivity = this;
        final Uri        finalUri = Uri.parse(finalURL);
        runOnUiThread(new Runnable() {
          public void run() {
              if ( finalEmbedded) {
                  try {
                      // Embedded mode opens CDWebViewActivity with the URL both as the intent data
                      // and as the param_url extra; a failure there is only logged.
                      Intent intent = new Intent(Intent.ACTION_VIEW, finalUri, fActivity, CDWebViewActivity.class);
                      Bundle bundle = new Bundle();
                      bundle.putString("param_url", finalURL);
                      intent.putExtras(bundle);
                      fActivity.startActivity(intent);
                  } catch (Exception e) {
                      Log.e(TAG, "openWebBrowser(" + finalURL + ") failed!");
                  }
              } else {
                  Intent launchWebBrowser = new Intent(Intent.ACTION_VIEW, finalUri);
                  fActivity.startActivity(launchWebBrowser);
              }
          }
        });

        // Returns true once the work is queued, before the UI thread tries anything, so the value
        // does not say whether a page opened.
        return true;
    }

    public boolean hasBrowserIntent(String finalURL) {
        PackageManager  pm         = getApplicationContext().getPackageManager();
        Intent          intent     = new Intent(Intent.ACTION_VIEW);
        Uri             finalUri   = Uri.parse(finalURL);

        intent.setData(finalUri);
        // MATCH_DEFAULT_ONLY keeps only activities that can take an implicit ACTION_VIEW, the kind
        // openWebBrowser's external path launches.
        List<ResolveInfo> responses = queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (0 < responses.size());
    }

   //*******************

    public void performGarbageCollection () {

        // The second gc can reclaim objects released only after their finalizers ran in
        // runFinalization; the runtime may treat these calls as hints.
        System.gc();
        System.runFinalization();
        System.gc();

    }

   //*******************


    /** Share an image.
     *
     * @param fullImagePath  The absolute name of the image to share
     * @param bodyText       The text to go along with the image
     * @param subjectText    The subject to go along with the image
     * @param chooserTitle   The title of the chooser dialog
     */
    public void shareImage(final String fullImagePath, final String bodyText, final String subjectText, final String chooserTitle) {
        final Activity fActivity = this;

        runOnUiThread(new Runnable() {
            public void run() {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpg");
                // The read grant lets the receiving app open the provider's content URI without
                // any file permission of its own.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                File file = new File(fullImagePath);
                // Marks the file for deletion at normal VM exit, so it still exists while the
                // receiving app reads it.
                file.deleteOnExit();
                Uri imgUri;
                try {
                    // Throws, and nothing is shared, if the path lies outside the folders
                    // configured for this FileProvider authority.
                    imgUri = FileProvider.getUriForFile(fActivity, "com.dorralio.nba2km.fileprovider", file);
                }
                catch (Exception ex) {
                    Log.e(TAG, "shareImage: FAIL to build FileProvider: " + ex.toString());
                    return;
                }

                shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, bodyText);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);

                fActivity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
            }
        });
    }

    //*******************

    /** Share some text
     *
     * @param bodyText      The text to share
     * @param subjectText   The subject to share
     * @param chooserTitle  The title of the chooser dialog
     */
    public void shareText(final String bodyText, final String subjectText, final String chooserTitle) {
        final Activity fActivity = this;

        runOnUiThread(new Runnable() {
            public void run() {
                // Plain-text send through a chooser titled by chooserTitle, built and started on
                // the UI thread.
                final Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
                shareIntent.setType("text/plain");
                fActivity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
            }
        });
    }

    /** Open the game store to a target package/system
     *
     * @param packageName Name of the package to open
     */
    public void openPlatformGameStoreForPlayableAds(String packageName) {
        // Only a package name containing the tested substring, compared in lower case, sends the
        // broadcast; any other name does nothing.
        if (packageName.toLowerCase().contains("facebook")) {
            Intent launchIntent = new Intent("com.facebook.cloud_gaming_daemon.SDK_REQUEST");
            launchIntent.putExtra("type","openPlayStore");
            getApplicationContext().sendBroadcast(launchIntent);
        }
    }


   //*******************

    /**
     * Attempt to send an e-mail using the native email tools
     *
     * @param subjectString  The subject that shows up in the e-mail body
     * @param bodyString     The content of the e-mail message
     * @param toString       The e-mail address to send to
     * @param attachmentString  If not null, then will be attached to the e-mail message.  If this
     *                          is the string "SECRET_SEND_ALL_STRING" the headshot images
     *                          will instead be attached.
     */
    public void sendEmail(String subjectString, String bodyString, String toString, String attachmentString) {

        // The special attachment marker switches to ACTION_SEND_MULTIPLE with image attachments;
        // any other non-null attachment is text that goes into a temporary file.
        int         limitShareMode  = 0;  // 0 == ACTION_SEND, 1 == ACTION_SEND_MULTIPLE

        if ( null != attachmentString && attachmentString.equals("SECRET_SEND_ALL_STRING") ) {
            limitShareMode = 1;
        }

        final Intent  emailIntent;
        final Activity fActivity = this;

        switch(limitShareMode) {
            case 1 : emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                break;
            default : emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            break;
        }

        List<ResolveInfo> resInfoList = null;

        emailIntent.setType("message/rfc822");
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Recipient, subject and body go into the standard extras, the body as a CharSequence
        // covering the whole string.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { toString });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectString);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyString.subSequence(0, bodyString.length()));
        if(attachmentString != null) {
            // Apps that can handle the intent are found before attachments are added, and each one
            // is then granted read, write and prefix access to every attachment URI.
            resInfoList = queryIntentActivities(emailIntent, 0);

            switch(limitShareMode) {

                case 1 : final ArrayList<Uri>     allImages = new ArrayList<Uri>();

                    try {
                        // Attaches headshot_full_0.jpg through headshot_full_12.jpg, thirteen
                        // files, from the public folder under the files directory. If any URI
                        // fails, the exception ends the loop and no stream extra is set, since the
                        // list is attached only after the loop.
                        for (int inc = 0; inc < 13; inc++) {

                            String filename = getApplicationContext().getFilesDir().getAbsolutePath() + "/public/headshot_full_" + String.valueOf(inc) + ".jpg";
                            File file = new File(filename);
                            Uri imgUri = FileProvider.getUriForFile(this, "com.dorralio.nba2km.fileprovider", file);

                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                grantUriPermission(packageName, imgUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                grantUriPermission(packageName, imgUri, Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                            }

                            allImages.add(imgUri);

                        }
                        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, allImages);
                    } catch (Exception e ) {
                        Log.i(TAG, "sendEmail Exception: " +e.toString());
                    }

                    break;
                default :

                    try {
                        // The text goes into a new temporary file in the app's external files
                        // directory, named cdemail, a generated number, then .txt.
                        File tmpFile = File.createTempFile("cdemail", ".txt", getApplicationContext().getExternalFilesDir(null));

                        FileWriter attachWriter = new FileWriter(tmpFile);
                        attachWriter.write(attachmentString);
                        attachWriter.close();

                        // Delete the temporary attachment when the process exits.
                        tmpFile.deleteOnExit();

                        Uri uri = FileProvider.getUriForFile(this, "com.dorralio.nba2km.fileprovider", tmpFile);

                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                        }

                        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    } catch (Exception e ) {
                        Log.i(TAG, "sendEmail Exception: " +e.toString());
                    }

                    break;
            }
        }

        // The chooser is started on the UI thread; if no activity can take it, a short toast is
        // shown instead.
        runOnUiThread(new Runnable() {
            public void run() {
                 try {
                    fActivity.startActivity(Intent.createChooser(emailIntent, "Sending e-mail..."));
                 }

                 catch ( ActivityNotFoundException anf ) {
                     Toast.makeText(fActivity, "There are no e-mail clients installed.", Toast.LENGTH_SHORT).show();
                 }
                 catch ( Exception e ) {
                    Log.i(TAG, "sendEmail startActivity Exception: " +e.toString());
                 }
            }
        });
    }

    //*******************

    /**
     * Request an in-app review flow and launch it when it is available.
     *
     * @return always <strong>true</strong>
     */
    public boolean askForInAppReview() {
        // Uses the application context's own application context when one exists, otherwise the
        // application context itself.
        Context applicationContext = getApplicationContext();
        Context appContext = applicationContext.getApplicationContext();
        Context context = appContext != null ? appContext : applicationContext;

        final b manager = new b(new ReviewService(context));
        ReviewService service = manager.a;
        PlayCoreLogger logger = ReviewService.logger;
        logger.info("requestInAppReview (%s)", new Object[] { service.packageName });

        ServiceConnectionManager connection = service.connection;
        Task<ReviewInfo> task;
        // With no connection, which the log text ties to a missing or unofficial Play Store app,
        // the task is created already failed with code -1 and a message built from
        // ReviewErrorCodes, so only the failure listener below reacts.
        if (connection == null) {
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore", PlayCoreLogger.format(logger.tag, "Play Store app is either not installed or not the official version", new Object[0]));
            }
            Integer errorCode = -1;
            String errorDetails = !ReviewErrorCodes.messages.containsKey(errorCode) ? ""
                    : (String) ReviewErrorCodes.messages.get(errorCode)
                    + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                    + (String) ReviewErrorCodes.names.get(errorCode) + ")";
            String errorMessage = String.format(Locale.getDefault(), "Review Error(%d): %s", errorCode, errorDetails);
            Status status = new Status(-1, errorMessage, null, null);
            task = Tasks.forException(new ReviewException(status));
        } else {
            // Otherwise the request is posted on the connection's handler, and the task completes
            // through source when the service answers.
            TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
            ReviewRequestCall call = new ReviewRequestCall(service, source, source);
            connection.getHandler().post(new ReviewRequestRunnable(connection, source, source, call));
            task = source.getTask();
        }

        final Activity fActivity = this;
        task.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> requestTask) {
                // Only a successful request passes its ReviewInfo to manager.a with this activity;
                // the listeners attached to that result are empty, so its outcome is not reported
                // anywhere.
                if (requestTask.isSuccessful()) {
                    ReviewInfo reviewInfo = requestTask.getResult();
                    manager.a(fActivity, reviewInfo).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> flowTask) {
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "$$$ CDAndroidJavaUtils.askForReview() is Failed!! $$$" + e);
            }
        });
        // Returns true right away, before either task completes.
        return true;
    }

     /********************/
    public void googleAdvertisingIDFetch(){
        final Activity fActivity = this;
        // The task is created from the UI thread, but the identifier lookup runs on its worker
        // thread, because that client call blocks and must not run on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
               try{
                   new BackgroundTask<Void, AdvertisingIdClient.Info>(fActivity){

                       @Override
                       public AdvertisingIdClient.Info doInBackground(Void... args) {
                           AdvertisingIdClient.Info adInfo = null;
                           try {
                               adInfo = AdvertisingIdClient.getAdvertisingIdInfo(fActivity.getApplicationContext());
                           } catch (IOException e) {
                               Log.e(TAG, "Error attempting GoogleAdvertisingIDFetch() " + e.toString());
                               Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                           } catch ( ServicesNotAvailableException e ) {
                               Log.e(TAG, "Error attempting GoogleAdvertisingIDFetch() " + e.toString());
                               Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                           } catch ( ServicesRepairableException e ) {
                               Log.e(TAG, "Error attempting GoogleAdvertisingIDFetch() " + e.toString());
                               Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                           }
                           return adInfo;
                       }
                       @Override
                       public void onPostExecute(AdvertisingIdClient.Info adInfo) {
                           // Native code receives a bundle under id 66 on the UI thread: only
                           // error true on failure, otherwise id, limit and error false.
                           final Bundle    statusInfo = new Bundle();

                           if (null == adInfo) {
                               statusInfo.putBoolean("error", true);
                           }
                           else {
                               statusInfo.putString("id",    adInfo.getId());
                               statusInfo.putBoolean("limit", adInfo.isLimitAdTrackingEnabled());
                               statusInfo.putBoolean("error", false);
                           }

                           CDAndroidNativeCalls.deliverBundle(66, statusInfo);
                       }
                   }.execute();

               } catch (Exception ex) {
                   Log.e(TAG, "Error attempting GoogleAdvertisingIDFetch() " + ex.toString());
                   Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
               }
            }
        });
    }
    public void amazonAdvertisingIDFetch() {
        final Activity fActivity = this;

        runOnUiThread(new Runnable() {
            public void run() {
                try {
                   new BackgroundTask<Void,Bundle>(fActivity){
                       @Override
                       public Bundle doInBackground(Void... args) {
                           final Bundle statusInfo = new Bundle();
                           try {

                               // Runs on the worker thread and reads both values from
                               // Settings.Secure; a missing limit_ad_tracking entry throws and
                               // sets error true. The bundle keys and id 66 match
                               // googleAdvertisingIDFetch.
                               ContentResolver contentResolver = getContentResolver();

                                int isLAT = Settings.Secure.getInt(contentResolver, "limit_ad_tracking");
                                // A non-zero value means ad tracking is limited.
                                boolean isLimit = isLAT != 0;

                               // getString returns null when advertising_id is absent, and that
                               // null is stored as the id with error still false.
                               String gpsID =  Settings.Secure.getString(contentResolver, "advertising_id");

                               statusInfo.putString("id",    gpsID);
                               statusInfo.putBoolean("limit", isLimit);
                                statusInfo.putBoolean("error", false);

                            } catch ( Settings.SettingNotFoundException e ) {
                               Log.e(TAG, "Error attempting amazonAdvertisingIDFetch() " + e.toString());
                               Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                               statusInfo.putBoolean("error", true);
                           }
                           return statusInfo;
                       }
                       @Override
                       public void onPostExecute(Bundle statusInfo) {
                            CDAndroidNativeCalls.deliverBundle(66, statusInfo);
                       }
                   }.execute();
                } catch (Exception ex) {
                    Log.e(TAG, "Error attempting amazonAdvertisingIDFetch() " + ex.toString());
                    Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
                }
            }
        });
    }


    //*******************
    public boolean getActivityInfo(String packageName) { // checks whether the given package is installed

        // True when the package manager knows the package; a missing package throws and leaves
        // false.
        boolean installed = false;
        try {
            PackageInfo pInfo = getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
            if (pInfo != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return installed;
    }

    public String getExternalPath() {
        return getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
    }

    public String getInternalPath() {
        return getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /** Returns the last non-loopback IPv4 address found, or an empty string. */
    public String getIPAddress() {
        // Every interface is scanned and each non-loopback IPv4 address replaces the previous one,
        // so the last found wins. The text comes from InetAddress.toString, host name then slash
        // then address, which leaves a leading slash when no host name is attached.
        String ipAddress = "";
        try {
            ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                ArrayList<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress address : addresses) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        ipAddress = address.toString();
                    }
                }
            }
            return ipAddress;
        } catch (SocketException e) {
            Log.e(TAG, e.toString());
            return ipAddress;
        }
    }

    public int getSharedPrefInt(String key, int defaultValue) {
        // All shared-preference accessors use the same private file as the first-run flag, so
        // their keys must not collide with FIRST_RUN.
        return getApplicationContext().getSharedPreferences(PREF_PRIVATE_ID, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public String getSharedPrefString(String key, String defaultValue) {
        return getApplicationContext().getSharedPreferences(PREF_PRIVATE_ID, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public boolean hasSharedPref(String key) {
        return getApplicationContext().getSharedPreferences(PREF_PRIVATE_ID, Context.MODE_PRIVATE).contains(key);
    }

    public void putSharedPrefInt(String key, int value) {
        SharedPreferences.Editor ed = getApplicationContext().getSharedPreferences(PREF_PRIVATE_ID, Context.MODE_PRIVATE).edit();
        ed.putInt(key, value);
        // apply writes to disk in the background, unlike the commit calls elsewhere, yet later
        // reads in this process already see the new value.
        ed.apply();
    }

    public void putSharedPrefString(String key, String value) {
        SharedPreferences.Editor ed = getApplicationContext().getSharedPreferences(PREF_PRIVATE_ID, Context.MODE_PRIVATE).edit();
        ed.putString(key, value);
        ed.apply();
    }


    // Opens the system settings screen for this app.
    public void goToAppSettings() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Opens this app's details page in system settings, addressed by a package: URI
                // built from the package name.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    /**
     * One client for every request: HTTP/1.1 only, redirects followed, 30-second connect and read
     * timeouts. A timeout surfaces as an InterruptedIOException and is reported as 408.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .protocols(Arrays.asList(Protocol.HTTP_1_1))
            .followRedirects(true)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public void createAccelerometerInstance(boolean gameRotation){
        // Runs its body only once: after the first call mSensorManager is non-null, so on a device
        // without an accelerometer the sensor stays null and enableAccelerometer does nothing.
        if (mSensorManager == null && mAccelerometer == null) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            enableAccelerometer(gameRotation);
        }
    }

    /**
     * Game rate when gameRotation is true, normal rate otherwise. The flag blocks a second
     * registration, so changing rate needs disableAccelerometer first.
     */
    public void enableAccelerometer(boolean gameRotation) {
        if (mAccelerometerEnabled == false) {
            if (mSensorManager != null && mAccelerometer != null) {
                if (gameRotation) {
                    mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
                } else {
                    mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                }
                mAccelerometerEnabled = true;
            }
        }
    }

    public void disableAccelerometer() {
        if (mAccelerometerEnabled == true) {
            if(mSensorManager != null)
            {
                // Removes this activity from every sensor it listens to, not only the
                // accelerometer.
                mSensorManager.unregisterListener(this);
                mAccelerometerEnabled = false;
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Each reading goes to native code with a leading 1, the event timestamp in
            // nanoseconds, the x, y and z values, and the display rotation at that moment.
            int rotation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getDisplay().getRotation() : getDepricatedRotation());
            CDAndroidNativeCalls.onSensorChanged(1, event.timestamp, event.values[0], event.values[1], event.values[2], rotation);
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        switch (sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                break;
        }
    }

    public int IsAppInstalled(String packageName)
    {
        // Same test as getActivityInfo but answers 1 or 0 and uses the int-flag call on every
        // version.
        Log.i(TAG,"IsAppInstalled: " + packageName);
        try
        {
            getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            Log.i(TAG,"IsAppInstalled:  YES  " +packageName);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG,"IsAppInstalled:  NO  " +packageName);
            return 0;
        }
    }

    //*******************

    public int[] textAsBitmap(String inText, int inFont, int alpha, int red, int green, int blue, int inMonospace, boolean inBold, boolean inItalic, int width, int height, int xOffset, int reserved) {
        // Draws the text in the given colour into an ARGB_8888 bitmap and returns its pixels as
        // ARGB ints.
        int color = Color.argb(alpha, red, green, blue);
        Paint paint = setUpTextPaint(inFont, inMonospace, inBold, inItalic);
        paint.setColor(color);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The baseline sits at minus ascent, so the top of the font's ascent lands on row 0 and
        // the text starts at xOffset; anything beyond width or height is clipped.
        new Canvas(bitmap).drawText(inText, xOffset, -paint.ascent(), paint);
        // The first two entries hold the width and height, followed by the pixels
        int[] pixels = new int[width * height + 2];
        pixels[0] = width;
        pixels[1] = height;
        // getPixels writes from index 2 with a stride of width, so a 64 by 32 bitmap returns 2
        // plus 2048, 2050 ints.
        bitmap.getPixels(pixels, 2, width, 0, 0, width, height);
        bitmap.recycle();
        return pixels;
    }

    public float[] textAsBitmapDimensions(String inText, int inFont, int inMonospace, boolean inBold, boolean inItalic, int inTextLen, boolean keepTrailingSpaces, boolean reserved) {
        // A length of -1, or one longer than the text, measures the whole string. Otherwise the
        // text is cut to that length after trailing whitespace is dropped unless
        // keepTrailingSpaces, so Hi followed by two spaces with length 4 measures Hi.
        if (inTextLen != -1 && inTextLen <= inText.length()) {
            if (!keepTrailingSpaces) {
                while (inTextLen > 0 && Character.isWhitespace(inText.charAt(inTextLen - 1))) {
                    inTextLen--;
                }
            }
            inText = inText.substring(0, inTextLen);
        }
        Paint paint = setUpTextPaint(inFont, inMonospace, inBold, inItalic);
        float textHeight = paint.descent() - paint.ascent();
        // Returns width, line height, ascent, which is negative because it lies above the
        // baseline, and descent; empty text has width 0.
        return new float[] { inText.length() == 0 ? 0.0f : paint.measureText(inText), textHeight, paint.ascent(), paint.descent() };
    }

    public byte[] textAsGreyBitmap(String inText, int inFont, int alpha, int red, int green, int blue, int inMonospace, boolean inBold, boolean inItalic, int width, int height, int xOffset, int reserved) {
        int color = Color.argb(alpha, red, green, blue);
        Paint paint = setUpTextPaint(inFont, inMonospace, inBold, inItalic);
        paint.setColor(color);
        // ALPHA_8 keeps only coverage scaled by the colour's alpha, one byte per pixel, so red,
        // green and blue have no effect on the result.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        new Canvas(bitmap).drawText(inText, xOffset, -paint.ascent(), paint);
        // A 64 by 32 area gives a 2048-byte array laid out row after row.
        ByteBuffer buffer = ByteBuffer.allocate(width * height);
        bitmap.copyPixelsToBuffer(buffer);
        byte[] pixels = buffer.array();
        bitmap.recycle();
        return pixels;
    }

    /**
     * Finish the activity on the UI thread.
     */
    public void triggerFinish() {
        runOnUiThread(new Runnable() {
            public void run() {
                finish();
            }
        });
    }

    /**
     * Exit the process.
     */
    public void triggerExit() {
        // Ends the whole process immediately without finishing the activity.
        System.exit(0);
    }

    /**
     * Check if a reboot was triggered, given reason, 0 means no, >0 is the reason
     */

    public int getRebootReason() {
        // Read from the intent that launched this activity; a normal launch carries no extra and
        // gives 0.
        return getIntent().getIntExtra(REBOOT_REASON, 0);

    }

    /**
     * Check the reboot count if we just rebooted, 0 means we didn't
     */

    public int getRebootCount() {
        return getIntent().getIntExtra(REBOOT_COUNT, 0);

    }

    /**
     * Restart the app's launch activity in a new task, passing the reason and an incremented
     * reboot count, then exit this process.  Exits instead once the max reboot count is reached.
     */
    public void triggerReboot(int rebootReason) {
        Log.e(TAG, "triggerReboot: Reason=" + rebootReason);

        // Count carried by the current launch intent: a normal launch gives 0, and each restart
        // passes the count plus one.
        int rebootCount = getIntent().getIntExtra(REBOOT_COUNT, 0);
        // Starting at 0, restarts carry 1, 2 and 3, and a request made in the launch carrying 3
        // exits. System.exit does not return, so the restart below never runs on that path.
        if ( rebootCount >= REBOOT_MAX_COUNT ) {
            Log.e(TAG, "triggerReboot: Calling triggerExit insead of rebooting due to max reboot count of " + rebootCount + "hit");
            triggerExit();
        }

        Context context  = getApplicationContext();
        // Builds a fresh-task intent for the launcher activity and carries the reason and the
        // incremented count in it.
        Intent  intent   = Intent.makeRestartActivityTask(
                context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() ).getComponent());

        intent.putExtra(REBOOT_REASON, rebootReason);
        intent.putExtra(REBOOT_COUNT, rebootCount + 1);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);

        // Exits this process right after the restart has been requested.
        Runtime.getRuntime().exit(0);
    }

    //*******************

    /**
     * This removes all the local notifications associated with the current App
     *
     * @return  always <strong>true</strong>
     */
    public  boolean localNotificationRemoveAll (){

        final Context   context = getApplicationContext();

        try {
            // Reloads the stored IDs first, because alarms scheduled in earlier runs can only be
            // cancelled through their request codes.
            parseAlarmNotificationIDs();

            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, CDAlarmReceiver.class);

            for (int id : mNotificationIDs) {
                // A PendingIntent is matched by request code and intent while extras are ignored,
                // so this rebuilt intent finds the alarm scheduled under that ID.
                PendingIntent alarmSender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
                                 alarms.cancel(alarmSender);

            }

            // Also ensure we zap all the current notifications
            NotificationManager notMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Also clears every notification this app has posted, the progress notification
            // included.
            notMgr.cancelAll();

            // The emptied list is saved, so the next registration starts numbering at 1 again.
            mNotificationIDs = new ArrayList<>();
            commitAlarmNotificationIDs();
        }
        catch ( Exception e ) {
            Log.e(TAG, "Error in localNotificationRemoveAll");
            Log.e(TAG, "Error: " + e.toString());
            Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
        }

        return true;
    }

    //*******************

    /**
     * Schedule a local notification after the given delay, using a new ID one higher
     * than the highest stored ID.
     *
     * @return  always <strong>true</strong>
     */
    public  boolean localNotificationRegister (  String     inMainText,
                                                 String     inIconName,
                                                 String     channelID,
                                                 String     priority,
                                                 int        inDays,
                                                 int        inHours,
                                                 int        inMinutes,
                                                 int        inSeconds,
                                                 boolean    inRepeating
                                              )
    {
        final Context context = getApplicationContext();

        // The new ID is one more than the largest stored, or 1 for an empty list; stored 1,a,3 are
        // IDs 1, 10 and 3, so the new one is 11, saved as b.
        parseAlarmNotificationIDs();
        int     localNotificationID = 0;
        // Pick the highest already stored ID and increment by 1
            for( int alarmNotificationID : mNotificationIDs ) {
                localNotificationID = Math.max ( localNotificationID, alarmNotificationID );
            }
            localNotificationID += 1;

            mNotificationIDs.add( localNotificationID );

            // Milliseconds till notification
            long millisTillNotify = inSeconds * 1000L + (inMinutes * 60000L + (inHours * 3600000L + inDays * 86400000L));

            // millisTillNotify sums the four parts with long literals, so 1 day, 2 hours, 3
            // minutes and 4 seconds give 86400000 plus 7200000 plus 180000 plus 4000, or 93784000,
            // without int overflow.
            AlarmManager    am      = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent          intent  = new Intent(context, CDAlarmReceiver.class);
            // These extras are what CDAlarmReceiver gets when the alarm fires; the ID doubles as
            // the request code so each alarm has its own PendingIntent.
            intent.putExtra("message", inMainText);
            intent.putExtra("id", localNotificationID);
            intent.putExtra("channelID", channelID);
            intent.putExtra("priority", priority);

        // FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent, and
        // FLAG_IMMUTABLE stops the receiver side from altering it.
        PendingIntent   alarmSender = PendingIntent.getBroadcast(context, localNotificationID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Repeating alarms use the delay both as first trigger and as interval and may be shifted
        // by the system; one-shot alarms use setAndAllowWhileIdle so they can still fire in Doze.
        if (inRepeating) {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millisTillNotify, millisTillNotify, alarmSender);
        }
        else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millisTillNotify, alarmSender);
        }

        // Store the new alarm ID into the preferences
        commitAlarmNotificationIDs();

        return true;
    }

    //*******************

    private void parseAlarmNotificationIDs ( ) {
        // Runs the same gc, finalization, gc sequence as performGarbageCollection before reading.
        System.gc();
        System.runFinalization();
        System.gc();

        // The list is always replaced, so whatever was in memory is discarded in favour of the
        // stored copy.
        mNotificationIDs = new ArrayList<> ();

        Context context  = getApplicationContext();

        synchronized (LifeCycleEvents.getGameInstance()) {
            final SharedPreferences pref = context.getSharedPreferences(PREF_ALARM_NOTIFICATIONS, Context.MODE_PRIVATE);

            if (pref != null) {
                String storedIds = pref.getString(PREF_ALARM_NOTIFICATIONS, "");
                // Comma separated list of hex IDs
                if (null != storedIds) {
                    // An empty stored string splits to one empty piece, which the length check
                    // skips; every other piece is parsed as hex, so 1,a gives 1 and 10.
                    String[] alarmArr = storedIds.split(",", -1);
                    for (String alarmIdStr : alarmArr) {
                        if (alarmIdStr.length() > 0) {
                            mNotificationIDs.add(Integer.valueOf(alarmIdStr, 16));
                        }
                    }
                }
            }
        }
    }
    public void setIconIndex(final int iconIndex ) {
        // Negative indexes are rejected before the icon list is read.
        if (iconIndex < 0 ) {
            Log.i(TAG, String.format("setIconIndex: Index out of range: [%d]", iconIndex));
            return;
        }
        if(mDidParseIcons == false) {
            mDidParseIcons = true;

            try {
                // icons.txt is read fully once and split on commas, dropping trailing empty
                // pieces. Names are not trimmed, so they must match the component suffixes
                // exactly, spaces included.
                InputStream is = getAssets().open("icons.txt");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] tempData = new byte[1024];
                int len = 0;
                while ((len = is.read(tempData)) != -1) {
                    baos.write(tempData, 0, len);
                }
                baos.close();
                is.close();

                mIconNames = baos.toString().split(",", 0);
            } catch ( IOException e) {
                // No icon list available
            }

            if (null == mIconNames || mIconNames.length == 0) {
                Log.i(TAG, "There are no Dynamic Icons");
            }
        }

        if (mIconNames == null || mIconNames.length == 0)
            return;

        // The target is Icon plus the index, so 2 gives Icon2; a name not in the list falls back
        // to the first listed entry.
        String target = "Icon" + String.valueOf(iconIndex);

        Boolean found = false;
        for (String name : mIconNames)
        {
            if(name.equals(target))
            {
                found = true;
                break;
            }
        }

        if(!found)
        {
            target = mIconNames[0];
            Log.i(TAG, "Invalid target name. Using default: " + target);
        }

        for (String name : mIconNames)
        {

            // Enables the component named after the target and disables every other listed one,
            // with DONT_KILL_APP keeping the process alive. The first failure stops the loop and
            // leaves later entries unchanged.
            boolean enabled = name.equals(target);
            try {
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.dorralio.nba2km", "com.dorralio.nba2km" + "." + name),
                        enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                );
            } catch (Exception e) {
                Log.i(TAG, "Error while setting IconIndex: " + name);
                return;
            }

            Log.i(TAG, "setIconIndex: Setting status for Icon [" + name + "] : {" + (enabled?"Enabled":"Disabled") + "}");
        }
    }

    //*******************

    public void initChannels(Bundle data)
    {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        int index = 0;
        String channelID;
        String name;
        String description;
        int importance;
        // Reads ID0, NAME0 and DESCRIPTION0, then ID1 and so on, stopping at the first missing ID,
        // so keys ID0, ID1 and ID3 create only two channels.
        while(data.getString("ID" + index) != null)
        {
            channelID = data.getString("ID" + index);
            name = data.getString("NAME" + index);
            description = data.getString("DESCRIPTION" + index);
            // Every caller-defined channel gets high importance, lights in the
            // cd_notification_color colour looked up by name, and a fixed vibration pattern.
            importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelID, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(getColor(getResources().getIdentifier("cd_notification_color","color",getPackageName())));
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Creating a channel whose ID already exists only refreshes its name and description,
            // so settings the user changed later are kept.
            notificationManager.createNotificationChannel(channel);
            index++;
        }
        // The progress channel used by showProgressDialog is created here too, so this must run
        // before any progress notification can appear.
        NotificationChannel progressChannel = new NotificationChannel("NOTIFICATION_CHANNEL_PROGRESS", "Progress", NotificationManager.IMPORTANCE_HIGH);
        progressChannel.setDescription(getApplicationContext().getString(R.string.PROGRESS_NOTIFICATIONS));
        notificationManager.createNotificationChannel(progressChannel);
        Log.e( "CDAndroidJavaUtils", "Channels added into list!" );
    }

    public boolean isNotificationChannelEnabled(String channel) {

        Context context = getApplicationContext();
        // An empty or null name checks only the app-wide switch. A named channel counts as enabled
        // when its importance isn't NONE and app notifications are on; an unknown name gives a
        // null channel, and the resulting exception returns false.
        if (!TextUtils.isEmpty(channel)) {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channel);
                return notificationChannel.getImportance() != android.app.NotificationManager.IMPORTANCE_NONE && NotificationManagerCompat.from(context).areNotificationsEnabled();
            } catch (Exception e) {
                Log.e("CDAndroidJavaUtils","Channel may not exsist");
                return false;
            }
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    public boolean isJoystickConnected()
    {
        int[] deviceIds = InputDevice.getDeviceIds();

        for (int deviceId : deviceIds)
        {
            InputDevice dev = InputDevice.getDevice(deviceId);
            // SOURCE_GAMEPAD and SOURCE_JOYSTICK each include a source class bit besides their
            // own, which is why each is compared against its whole mask rather than tested for
            // non-zero.
            int sources = dev.getSources();

            // Both the gamepad bits and the joystick bits must be fully present. A device with only
            // one of them does not count.
            if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                    && ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK))
            {
                return true;
            }
        }
        return false;
    }

}
