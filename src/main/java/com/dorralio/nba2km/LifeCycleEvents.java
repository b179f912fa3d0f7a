/*
 * Runs the main activity and connects Android to the native layer in CDAndroidNativeCalls, passing
 * on lifecycle changes, input, network state, permissions, intents and asset access. Two static
 * flags, mLibrariesLoaded and mOKtoCallGame, are checked before most native calls. onCreate sets
 * mOKtoCallGame only when the libraries are loaded, and later deliveries are either held in fields
 * or the static queue, or dropped while it is false. onCreate builds the surface view, stores
 * launch extras and registers a network callback. onResume then handles the current intent once,
 * when mNewIntentCalled is set, and flushes held deep links and queued strings. Network state
 * lives in fields shared by a broadcast receiver and a NetworkCallback, and both report through
 * SendNetworkConnectionDetails.
 */
package com.dorralio.nba2km;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.os.ExecutorCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.f;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;

import unnamed.DecorViewWrapper;
import unnamed.InsetsController;
import unnamed.InsetsControllerApi35;
import unnamed.InsetsControllerLegacy;
import unnamed.MultiRoleDispatcher;
import unnamed.SplashScreenInstaller;
import unnamed.SplashScreenInstallerApi31;

/**
 * Extends CDAndroidJavaUtils; members such as mUserAgent, mloginStubOverride, mCachedActivity and
 * isGooglePlayGamesForPC are used here but not declared in this class.
 */
public class LifeCycleEvents extends CDAndroidJavaUtils {

	private static final String TAG = LifeCycleEvents.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static final int AMOTION_EVENT_ACTION_SCROLL_VERTICAL_UP = 7;
	private static final int AMOTION_EVENT_ACTION_SCROLL_VERTICAL_DOWN = 8;
	private static final int AMOTION_EVENT_ACTION_HOVER_MOVE = 9;

	/**
	 * Keyboard types passed to setInputType; any other value leaves plain text input and does not
	 * change the IME action key.
	 */
	private static final int JAVA_KEYBOARD_DEFAULT = 0;
	private static final int JAVA_KEYBOARD_NUMERIC = 1;
	private static final int JAVA_KEYBOARD_EMAIL = 2;
	private static final int JAVA_KEYBOARD_HTTP = 3;
	private static final int JAVA_KEYBOARD_PASSWORD = 4;

	/**
	 * Immutable pair of a native delivery code (context) and its string payload, held in
	 * mStringDeliveryQueue until onResume can pass it to deliverString.
	 */
	public static class IntStringPair {
		public final int context;
		public final String text;
		public IntStringPair(int fContext, String fText) {
			context = fContext;
			text = fText;
		}
	}
	
	protected static boolean mSendMsgsToNative = false;
	protected static boolean mHasNEON = false;
	/**
	 * Never assigned in this class; when false, onCreate shows an install error dialog instead of
	 * enabling native calls.
	 */
	protected static boolean mLibrariesLoaded = false;
	/**
	 * Checked together with mLibrariesLoaded before most native deliveries; onCreate sets it only
	 * in paths where mLibrariesLoaded is already true.
	 */
	protected static boolean mOKtoCallGame = false;
	/**
	 * Set to true by activateState only after native onCreate, thermal setup and the ready
	 * notification have all run.
	 */
	protected static boolean mOnCreateCalled = false;
	/**
	 * Points to the instance from the most recent onCreate; getGameInstance returns it, or null
	 * before any onCreate.
	 */
	protected static  LifeCycleEvents mActivity = null;

	/**
	 * Non-null once onCreate has run in this process, so a second onCreate in the same process
	 * detects it and exits.
	 */
	private static Object OnCreateDummyObject = null;
	
	/**
	 * Filled from any thread by queueStringToDeliver under a lock on the queue itself, and drained
	 * in FIFO order by onResume once the libraries are loaded.
	 */
	private static Queue<IntStringPair> mStringDeliveryQueue = new ArrayDeque<>();

	public static synchronized LifeCycleEvents getGameInstance()	{ return mActivity; }
	
	/**
	 * Extra key for a push message ID; onResume compares its value with the one saved in onCreate
	 * to label the hit as Launch or Wake.
	 */
	private static final String pushNotificationMessageIdKey = "cd_message_id";

	protected Handler mHandler = null;
	protected SurfaceView mView = null;
	protected SurfaceHolder mSurfaceHolder = null;
    // surface size accessible to all game processing threads
    public int mSurfaceWidth = 0;
    public int mSurfaceHeight = 0;
	protected boolean mRanInit = false;
	protected boolean mPaused = false;
	protected Runnable mInitRunnable = null;
	protected Runnable mPainter = null;

	/**
	 * State codes understood by activateState; values without a case there, such as touch or tick,
	 * are ignored. CDAM_ON_CREATE also starts thermal reporting.
	 */
	protected final int CDAM_ON_CREATE = 1;
	protected final int CDAM_ON_START = 2;
	protected final int CDAM_ON_RESUME = 3;
	protected final int CDAM_ON_PAUSE = 4;
	protected final int CDAM_ON_STOP = 5;
	protected final int CDAM_ON_DESTROY = 6;
	protected final int CDAM_ON_TOUCH_EVENT = 7;
	protected final int CDAM_ON_KEY_DOWN = 8;
	protected final int CDAM_ON_KEY_UP = 9;
	protected final int CDAM_ON_SENSOR_CHANGED = 10;
	protected final int CDAM_TICK = 11;
	protected final int CDAM_SURFACE_CREATED = 12;
	protected final int CDAM_SURFACE_CHANGED = 13;
	protected final int CDAM_SURFACE_DESTROYED = 14;
	protected final int CDAM_ON_FOCUS_CHANGED = 15;
	protected final int CDAM_ON_LOW_MEMORY = 16;
	protected final int CDAM_ON_SAVE_INSTANCE_STATE = 17;
	protected final int CDAM_ON_NEW_INTENT = 18;

	/**
	 * Thermal levels sent to native on code 89; the listener maps each PowerManager status to one
	 * of these, and an unlisted status becomes 0.
	 */
	protected final int CD_THERMAL_STATUS_UNKNOWN = 0;
	protected final int CD_THERMAL_STATUS_NONE = 1;
	protected final int CD_THERMAL_STATUS_LIGHT = 2;
	protected final int CD_THERMAL_STATUS_MODERATE = 3;
	protected final int CD_THERMAL_STATUS_SEVERE = 4;
	protected final int CD_THERMAL_STATUS_CRITICAL = 5;
	protected final int CD_THERMAL_STATUS_EMERGENCY = 6;
	protected final int CD_THERMAL_STATUS_SHUTDOWN = 7;

	public final int ANDROID_MSG_ON_CREATE = 1;
	public final int ANDROID_MSG_ON_START = 2;
	public final int ANDROID_MSG_ON_RESUME = 3;
	public final int ANDROID_MSG_ON_PAUSE = 4;
	public final int ANDROID_MSG_ON_STOP = 5;
	public final int ANDROID_MSG_ON_DESTROY = 6;
	public final int ANDROID_MSG_ON_SAVE_INSTANCE_STATE = 7;
	public final int ANDROID_MSG_ON_NEW_INTENT = 8;

	/**
	 * Permission types used by permissionRequest, hasPermission and shouldShowPermissionRationale;
	 * the same values serve as request codes, so onRequestPermissionsResult can tell which request
	 * returned.
	 */
	public final int ANDROID_PERMISSION_REQUEST = 0;
	public final int ANDROID_PERMISSION_WRITE_STORAGE = 1;
	public final int ANDROID_PERMISSION_CAMERA = 2;
	public final int ANDROID_PERMISSION_READ_EXTERNAL_STORAGE = 3;
	public final int ANDROID_PERMISSION_PUSH_NOTIFICATION = 4;

	/**
	 * Reports the thermal level on code 89. On API 29 and above it registers a listener that maps
	 * PowerManager statuses to CD_THERMAL_STATUS values, then feeds the current status through the
	 * same listener, so native gets a first reading without waiting for a change. Below API 29, or
	 * without a PowerManager, it sends 0 once.
	 */
	private void InitThermalSensor(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android Q (API level 29) or higher
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

			if (powerManager != null) {
				Context context = getApplicationContext();
				// The listener runs on the main looper, so thermal deliveries come from the UI
				// thread.
				Executor executor;

				// Use a Handler to post to the main thread for immediate delivery
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					executor = context.getMainExecutor();
				} else {
					Handler handler = new Handler(context.getMainLooper());
					executor = ExecutorCompat.create(handler);
				}

				// 1. Register as a listener (for future callbacks)
				PowerManager.OnThermalStatusChangedListener listener =
						status -> {
							// For example THERMAL_STATUS_SEVERE is sent as
							// CD_THERMAL_STATUS_SEVERE (4), and any status not listed is sent as
							// 0.
							int status_to_send;
							switch (status) {
								case PowerManager.THERMAL_STATUS_CRITICAL:
									status_to_send = CD_THERMAL_STATUS_CRITICAL;
									break;
								case PowerManager.THERMAL_STATUS_SEVERE:
									status_to_send = CD_THERMAL_STATUS_SEVERE;
									break;
								case PowerManager.THERMAL_STATUS_EMERGENCY:
									status_to_send = CD_THERMAL_STATUS_EMERGENCY;
									break;
								case PowerManager.THERMAL_STATUS_SHUTDOWN:
									status_to_send = CD_THERMAL_STATUS_SHUTDOWN;
									break;
								case PowerManager.THERMAL_STATUS_LIGHT:
									status_to_send = CD_THERMAL_STATUS_LIGHT;
									break;
								case PowerManager.THERMAL_STATUS_MODERATE:
									status_to_send = CD_THERMAL_STATUS_MODERATE;
									break;
								case PowerManager.THERMAL_STATUS_NONE:
									status_to_send = CD_THERMAL_STATUS_NONE;
									break;
								default:
									status_to_send = CD_THERMAL_STATUS_UNKNOWN;
									break;
							}
							Log.e(TAG, "Thermal status: " + status_to_send);
							CDAndroidNativeCalls.deliverLong(89/*ANDROID_JAVA_NATIVE_DELIVERY_CPU_THERMAL*/, status_to_send);
						};
				powerManager.addThermalStatusListener(executor, listener);

				// 2. Poll the current status immediately
				int currentStatus = powerManager.getCurrentThermalStatus();

				Log.e(TAG, "Initial thermal status: " + currentStatus);
				// Sent through the listener's mapping, so the first reading uses the same codes.
				listener.onThermalStatusChanged(currentStatus);
			} else {
				Log.e(TAG, "PowerManager is null, cannot add thermal status listener.");
				// 0 equals CD_THERMAL_STATUS_UNKNOWN, so native sees an unknown level rather than
				// no reading.
				CDAndroidNativeCalls.deliverLong(89/*ANDROID_JAVA_NATIVE_DELIVERY_CPU_THERMAL*/, 0L);
			}
		} else {
			Log.e(TAG, "Pre Android 10, cannot initialize thermal sensor.");
			CDAndroidNativeCalls.deliverLong(89/*ANDROID_JAVA_NATIVE_DELIVERY_CPU_THERMAL*/, 0L);
		}
	}
	/**
	 * Thin wrapper around getParcelableArrayExtra; the NFC path in onResume calls it in both SDK
	 * branches.
	 */
	private final Parcelable[] DeprecatedGetParcelableArrayExtra(Intent intent, String name){
		return intent.getParcelableArrayExtra(name);
	}

	/**
	 * Cached in onCreate; assetOpen, assetGetNumberOfRequiredDownloads and copyAssetsToNative read
	 * it, so they need onCreate to have run first.
	 */
	protected AssetManager mAssets = null;

	/**
	 * Bound in onResume and unbound in onPause, in each case only when non-null.
	 */
	protected DeprecatedConnectivityReceiver connectivityReceiver = null;

	private int deadKey = 0;
	
	/**
	 * Set by onCreate and onNewIntent and cleared by onResume after it handles getIntent(), so
	 * each intent is processed at most once on resume.
	 */
	protected boolean mNewIntentCalled = false;
	
	/**
	 * Broadcast-based connectivity check that writes the outer isConnectionAvailable and
	 * networkConnectionType fields directly and reports through SendNetworkConnectionDetails. The
	 * constructor already runs one check, and bind registers for broadcasts and checks again.
	 */
	public final class DeprecatedConnectivityReceiver extends BroadcastReceiver {
		private boolean connectionViaCellular = false;
		private boolean connectionViaWiFi = false;
		private NetworkInfo mNetworkInfo;
		private final ConnectivityManager cm;

		public DeprecatedConnectivityReceiver(Context context) {
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			checkConnectionOnDemand();
		}

		/**
		 * Resets the state first, so with no connected network the result is 0. Priority is Wi-Fi
		 * (1), then mobile (2), then any other active network (3); with Wi-Fi and mobile both
		 * connected the type is 1.
		 */
		private void checkConnectionOnDemand() {
			isConnectionAvailable = false;
			networkConnectionType = 0;	
			NetworkInfo info = cm.getActiveNetworkInfo();
			NetworkInfo netWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo netMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			// First check for WiFi
			if (netWiFi != null && netWiFi.isConnected()) {
				isConnectionAvailable = true;
				networkConnectionType = 1;
			}
			// Then check Cellular
			else if (netMobile != null && netMobile.isConnected()) {
				isConnectionAvailable = true;
				networkConnectionType = 2;
			}
			// If !WiFi and !Cellular check other type
			else if (info != null && info.isConnected()) {
				isConnectionAvailable = true;				
				networkConnectionType = 3;
			}
			
			SendNetworkConnectionDetails();
		}

		/**
		 * Pair each call with unbind; onResume binds and onPause unbinds.
		 */
		public void bind(Context context) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(this, intentFilter);
			checkConnectionOnDemand();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			checkConnectionOnDemand();
			Log.d(getLogTag(), "DeprecatedConnectivityReceiver.onReceive(): Has connection = Wifi:" + connectionViaWiFi + ", Cellular:  " + connectionViaCellular);
		}

		public void unbind(Context context) {
			context.unregisterReceiver(this);
		}
	}

	/**
	 * Shared network state. The broadcast receiver and the NetworkCallback both write it, and
	 * SendNetworkConnectionDetails reads it.
	 */
	private boolean isConnectionAvailable = false;
	/**
	 * Hash codes of the networks reported as available; the connection counts as available while
	 * the set is non-empty. getConnectionAvailableSet exposes it.
	 */
	private Set<Integer> connectionAvailableSet = new HashSet<>();
	/**
	 * 0 none, 1 Wi-Fi or Ethernet, 2 cellular, 3 other; cachedIsNetworkAvailable returns it as
	 * stored.
	 */
	private int networkConnectionType = 0;
	/**
	 * Registers a callback for networks matching a default NetworkRequest. onAvailable and onLost
	 * track which networks exist, onCapabilitiesChanged sets the transport type, and each reports
	 * to native afterwards.
	 */
	private void NetworkConnectivityCallback(Context context){
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null){

			cm.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
				@Override
				public void onAvailable(Network network) {
					// Reporting the same network twice leaves the set size unchanged, because it
					// is a set.
					connectionAvailableSet.add(network.hashCode());
					isConnectionAvailable = connectionAvailableSet.size() > 0;
					SendNetworkConnectionDetails();
				}

				@Override
				public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
					// Ethernet shares type 1 with Wi-Fi. The type follows whichever network's
					// capabilities changed last, so with two networks the later callback decides.
					if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
						networkConnectionType = 1; // WiFi or Ethernet
						SendNetworkConnectionDetails();
					} else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
						networkConnectionType = 2; // Cellular
						SendNetworkConnectionDetails();
					} else {
						networkConnectionType = 3; // Other
						SendNetworkConnectionDetails();
					}
				}

				@Override
				public void onLost(Network network) {
					// After one of two networks is lost the set still has an entry, so
					// availability stays true and networkConnectionType keeps its last value.
					if(connectionAvailableSet.contains(network.hashCode())) {
						connectionAvailableSet.remove(network.hashCode());
					}
					isConnectionAvailable = connectionAvailableSet.size() > 0;
					SendNetworkConnectionDetails();
				}
			});
		}
	}

	/**
	 * Sends nothing while native calls are gated off, and nothing is queued, so a later call such
	 * as cachedIsNetworkAvailable must resend. Unavailable always sends 0, and available with type
	 * still 0 sends 3; for example, onAvailable firing before onCapabilitiesChanged sends 3, and a
	 * later change to Wi-Fi sends 1.
	 */
	private void SendNetworkConnectionDetails(){
		if(!mLibrariesLoaded || !mOKtoCallGame){
			return;
		}
		int connectionType = networkConnectionType;
		if(!isConnectionAvailable)
			connectionType = 0;
		else if (isConnectionAvailable && networkConnectionType == 0)
			connectionType = 3/*CD::NetworkAvailableType::UnknownConnectionAvailable*/;

		CDAndroidNativeCalls.deliverLong(71/*ANDROID_JAVA_NATIVE_DELIVERY_NETWORK_AVAILABLE_TYPE*/, connectionType);
	}
	
	/**
	 * (Re)set the "full screen" mode.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void deprecatedSetFullScreen(){
		// Called from onCreate only below API 30, where the insets controller path does not
		// replace it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

    /**
     * Called once from onCreate after super.onCreate. It chooses an InsetsController by SDK level
     * (35 and above, 30 and above, or older) over a wrapper of the decor view, hides system bars
     * and the cutout inset type, and lets a swipe bring the bars back.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideSystemUI() {

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			// ADD CUTOUT SUPPORT FOR PORT AND LAND
			final android.view.WindowManager.LayoutParams attribs = getWindow().getAttributes();
			MultiRoleDispatcher.setLayoutInDisplayCutoutMode(attribs, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
		}
		final View decorView = getWindow().getDecorView();
		final Window window = getWindow();
		InsetsController insetsController;
		DecorViewWrapper decorViewWrapper = new DecorViewWrapper(decorView);
		// Same three-way choice as applyImmersiveMode; keep the SDK thresholds of the two in step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			insetsController = new InsetsControllerApi35(window, decorViewWrapper);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			insetsController = new f(window, decorViewWrapper);
		} else {
			insetsController = new InsetsControllerLegacy(window, decorViewWrapper);
		}
		insetsController.hide(WindowInsetsCompat.Type.systemBars());
		insetsController.hide(WindowInsetsCompat.Type.displayCutout());
		insetsController.enableSwipeToShowBars();
	}
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void deprecatedSetSurfaceHolderType(){
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }

    /**
     * Returns whether the native shared library has been loaded.
     *
     * @return true if the shared library with game logic code is loaded.
     */
    public static boolean isSharedLibraryLoaded() {
        return mLibrariesLoaded;
    }

    public static String getLogTag() {
        return TAG;
    }
    /* methods that can be overloaded to change default behavior */

	public boolean myOnTouch(MotionEvent e) {
		return false;

	}

	/**
	 * These static accessors let outside code read and override the shared network state;
	 * setConnectionAvailable changes the flag without reporting to native until the next
	 * SendNetworkConnectionDetails.
	 */
	public static Set getConnectionAvailableSet(LifeCycleEvents lifeCycleEvents){
		return lifeCycleEvents.connectionAvailableSet;
	}
	public static void setConnectionAvailable(LifeCycleEvents lifeCycleEvents, boolean available){
		lifeCycleEvents.isConnectionAvailable = available;
	}

	/**
	 * Callable from any thread because the add is synchronized on the queue. Entries wait until an
	 * onResume runs with mLibrariesLoaded true; that drain does not check mOKtoCallGame.
	 */
	public static void queueStringToDeliver(int eventType, String message){
		synchronized (mStringDeliveryQueue){
			mStringDeliveryQueue.add(new IntStringPair(eventType, message));
		}
	}

	// Forwards multi-character key events to the native layer
	private void depricatedDispatchMultipleKeyEvents(KeyEvent event){
		// Only ACTION_MULTIPLE with KEYCODE_UNKNOWN carries a character string (getCharacters).
		// Such an event is forwarded as a key-down with those characters, and every other event is
		// left to normal dispatch.
		if(event.getAction() == KeyEvent.ACTION_MULTIPLE
				&& event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN ){
			if(!mLibrariesLoaded || !mOKtoCallGame) { // cpp layer not ready
				return;
			}
			CDAndroidNativeCalls.onKeyEvent(KeyEvent.ACTION_DOWN, event.getAction(),
					event.getKeyCode(), 0, event.getMetaState(), event.getFlags(), event.getScanCode(), event.getUnicodeChar(),
					event.getCharacters(), event.getEventTime() );
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Below API 30 multi-character events are also handed to native; super still receives
		// every event, so normal key handling goes on.
		if(e != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			depricatedDispatchMultipleKeyEvents(e);
		}
		return super.dispatchKeyEvent(e);
	}

	/** Implement application-specific reactions to the LifeCycle events. */
		
	private String mDeepLinkMsgdOnCreate = null;
	/**
	 * Location deep link parsed in onResume; it is delivered at the end of that onResume, or of a
	 * later one, once native calls are allowed.
	 */
	private String mPendingLocationDeepLink = null;
	/**
	 * Push message ID from the launch intent; onResume labels a matching ID as Launch and any
	 * other as Wake.
	 */
	private String mPushNotificationMessageIdOnCreate = null;
	/**
	 * Last system-bar visibility seen in insets, so immersive mode is reapplied only on a
	 * hidden-to-visible change.
	 */
	private boolean mLastInsetsSystemBarsVisible = false;
	
    /** Called when the activity is created. */
    @SuppressLint("WrongThread")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The splash installer and the duplicate-onCreate check run first, and
        // window features and the content view are set before super.onCreate. mOKtoCallGame is
        // settled before launch extras are read, and those extras are only stored; onResume
        // delivers them.
        Log.d(TAG, "DorraLio Main Activity: onCreate()");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			SplashScreenInstallerApi31 util = new SplashScreenInstallerApi31(this);
			util.install();
		} else {
			SplashScreenInstaller util = new SplashScreenInstaller(this, 1);
			util.install();
		}

		// Kill the process if onCreate runs a second time in the same process.
		if(OnCreateDummyObject != null) {
            Log.d(TAG, "onCreate() Buggy life cycle, killing process");

			// System.exit ends the whole process, so static flags and the queue start fresh on the
			// next launch.
			System.exit(0);
			return;
		}
		OnCreateDummyObject = new Object();
		
        // requestWindowFeature must run before setupView calls setContentView; Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		mActivity = this;	
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
			deprecatedSetFullScreen();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Now cut out support for PORT and LANDSCAPE
			final android.view.WindowManager.LayoutParams attribs = getWindow().getAttributes();
			// On API 28 and above this lets content extend into short-edge cutouts, and
			// setAttributes is needed for the change to reach the window.
			MultiRoleDispatcher.setLayoutInDisplayCutoutMode(attribs, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
			getWindow().setAttributes(attribs);
		}
		setupView();

		// With the libraries loaded and write storage granted, native calls are enabled here, so
		// code 70 is sent both here and in the loaded-library branch further down.
		if( mLibrariesLoaded
			&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			mOKtoCallGame = true;
			CDAndroidNativeCalls.deliverBoolean(70/*ANDROID_JAVA_NATIVE_DELIVERY_STORAGE_ATTAINED*/, true);
		}

		// Back goes first to the embedded web view; only when that cannot go back is a synthetic
		// back event sent through the surface view. The activity is passed as owner, so the
		// callback follows its lifecycle.
		OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
			@Override
			public void handleOnBackPressed() {
				if(!CDEmbeddedWebView.TryGoBack()){
					if (mView != null && mView instanceof CDSurfaceView) {
						((CDSurfaceView)mView).sendFakeBackEvent();
					}
				}
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
		// Fallback chain: the WebView default user agent, then the http.agent system property,
		// then a fixed string when the result is null or empty.
		try {
			mUserAgent = WebSettings.getDefaultUserAgent(getApplicationContext());
		} catch (Exception ex) {
			mUserAgent = System.getProperty("http.agent", "Unknown-Agent/1.0");
		}
		if (mUserAgent == null || mUserAgent.isEmpty()) {
			mUserAgent = "AndroidApp/1.0 (Fallback)";
		}
        super.onCreate(savedInstanceState);

        // Hide UI elements
        hideSystemUI();

        // Cache asset manager
    	mAssets = getAssets();
    	// Hardware volume keys then adjust the music stream while this activity is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Without loaded libraries, native calls stay gated off and a non-cancelable dialog
        // explains why: no NEON support, or a bad install. Its only button finishes the activity.
        if(!mLibrariesLoaded){

        	final boolean fHasNEON = mHasNEON;
			final LifeCycleEvents fActivity = this;
    		
        	runOnUiThread(new Runnable(){

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(fActivity);
					builder.setCancelable(false);
					if(!fHasNEON)
						builder.setMessage(R.string.no_neon_support);
					else
						builder.setMessage(R.string.bad_install_error);
					
					builder.setPositiveButton(R.string.bad_install_close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							fActivity.finish();
						}
					});
					builder.create().show();
				}
        		
        	});
        } else {
			mOKtoCallGame = true;
			CDAndroidNativeCalls.deliverBoolean(70, true);
        }

		// NEON support is reported only when native calls are allowed.
		if(mOKtoCallGame){			
			CDAndroidNativeCalls.deliverBoolean(73/*ANDROID_JAVA_NATIVE_DELIVERY_HAS_NEON*/, mHasNEON);		
		}

        Intent intent = getIntent();
        if(intent != null) {
	       // Marks the launch intent so that the first onResume processes it.
	       mNewIntentCalled = true;
		   Bundle extras = intent.getExtras();
		   if (extras != null) {
			   Log.d(TAG, "onCreate() with intent extras: \n");
			   // use key set to iterate
				for (String key : extras.keySet()) {
					// LOGIN_STUB overrides the login stub; a missing value becomes empty and each
					// '#' becomes '-', so "a#b" is stored as "a-b".
					if (key.equals("LOGIN_STUB")) {
						String param = extras.getString(key);
						if (param == null)
							param = "";
						param = param.replace('#', '-');
						mloginStubOverride = param;

						Log.i(TAG, "onCreate() Got AQA Account LOGIN_STUB from Intent Extras: " + mloginStubOverride + "\n");
					} else if (key.equals("CD_ECHO")) {
						String param = extras.getString(key);
						if (param != null)
							param = param.replace('#', '-');
						Log.i(TAG, "CD_AQA: CD_ECHO: " + param + "\n");
					}
					else if (key.equals("DEEPLINK")) {
						String param = extras.getString(key);
						// Wrapped as a JSON object with a location key; for a value home the
						// stored string is { "location":"home" }, and onResume delivers it on code
						// 69.
						mDeepLinkMsgdOnCreate = "{ \"location\":\"" + param + "\" }";
						Log.d(TAG, "onCreate() Got AQA DEEPLINK: " + param + "\n");
					}
					else if(key.equals(pushNotificationMessageIdKey)){
					   mPushNotificationMessageIdOnCreate = extras.getString(key);
				   }
				}
			}
        }

		Context fContext = getApplicationContext();
		PackageManager pm= fContext.getPackageManager();
		// The network callback is registered only when the package holds both network-state and
		// internet permissions; otherwise no connectivity is reported from here.
		if ((pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, "com.dorralio.nba2km") == PackageManager.PERMISSION_GRANTED) &&
			(pm.checkPermission(android.Manifest.permission.INTERNET, "com.dorralio.nba2km") == PackageManager.PERMISSION_GRANTED)) {
			NetworkConnectivityCallback(fContext);
		}

        // Native is told about the activity whether or not mOKtoCallGame is set.
        CDAndroidNativeCalls.onMainActivityCreate(this);
		
		// Resource IDs are looked up by name; getIdentifier returns 0 when a name does not exist.
		CDAndroidSystemTextbox.PrepareFutureTextBox(
				this,
				getResources().getIdentifier("system_textbox", "layout", getPackageName()),
				getResources().getIdentifier("simpleEditText", "id", getPackageName()));
    }
    
    /**
     * fromMotionEvent maps the button changed by a press or release (getActionButton) to a side;
     * any other value, including 0 for events that are not button changes, gives UNKNOWN.
     */
    public enum MouseButton{
    	LEFT,
    	RIGHT,
    	MIDDLE,
    	UNKNOWN;

    	public static MouseButton fromMotionEvent(MotionEvent e){
    		switch (e.getActionButton()) {
                case MotionEvent.BUTTON_PRIMARY:
                    return LEFT;
                case MotionEvent.BUTTON_SECONDARY:
                    return RIGHT;
                case MotionEvent.BUTTON_TERTIARY:
                    return MIDDLE;
            }
            return UNKNOWN;
    	}
	}


	@Override
	public void setInputType(int type) {
		// Applies only when the view is a CDSurfaceView. Each known type sets both an input class
		// and the IME action key; for example, JAVA_KEYBOARD_EMAIL (2) gives text with the email
		// variation and a Send key.
		if (mView instanceof CDSurfaceView) {
		CDSurfaceView surfaceView = (CDSurfaceView) mView;
		int inputType = InputType.TYPE_CLASS_TEXT; // Default
		switch (type) {
			case JAVA_KEYBOARD_NUMERIC:
				inputType = InputType.TYPE_CLASS_NUMBER;
				surfaceView.setIMEFlags(EditorInfo.IME_ACTION_DONE);
				break;
			case JAVA_KEYBOARD_EMAIL:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				surfaceView.setIMEFlags(EditorInfo.IME_ACTION_SEND);
				break;
			case JAVA_KEYBOARD_HTTP:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
				surfaceView.setIMEFlags(EditorInfo.IME_ACTION_GO);
				break;
			case JAVA_KEYBOARD_PASSWORD:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				surfaceView.setIMEFlags(EditorInfo.IME_ACTION_DONE);
				break;
			case JAVA_KEYBOARD_DEFAULT:
				surfaceView.setIMEFlags(EditorInfo.IME_ACTION_DONE);
				inputType = InputType.TYPE_CLASS_TEXT;
				break;
			default:
				break;
		}
		surfaceView.setInputType(inputType);
		}
	}

	/**
	 * Callable off the UI thread: the type check runs on the caller's thread and the text update
	 * is posted with runOnUiThread.
	 */
	public void updateInternalJavaEditText(final String newText, final int cursorPosition) {
		if(!(mView instanceof CDSurfaceView))
			return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((CDSurfaceView)mView).updateTextAndSelection(newText, cursorPosition);
			}
		});
	}

	/**
	 * Builds the view only on the first call; later calls with mView set do nothing, so listeners
	 * are not added twice. The view is not focusable, and its touches go to myOnTouch.
	 */
	private void setupView() {
        if (mView == null) {
        	mView = new CDSurfaceView(this);
        	mView.setFocusable(false);
        	mView.setFocusableInTouchMode(false);
        		
			mSurfaceHolder = mView.getHolder();
			final View fmview = mView;
			final LifeCycleEvents fthis = this;
			mView.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touches on any other view are left unconsumed.
					if(v == fmview)
						return fthis.myOnTouch(event);
					return false;
				}
				
			});
			mSurfaceHolder.addCallback(new SurfaceHolder.Callback(){

				@Override
				public void surfaceChanged(SurfaceHolder holder,
						int nativePixelFormat, int width, int height) {
					Log.d(getLogTag(), "surfaceChanged(" + nativePixelFormat + ", " + width + ", " + height + ")");
                    // cache the new surface size
                    mSurfaceWidth = width;
                    mSurfaceHeight = height;
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					Log.d(getLogTag(), "surfaceCreated()");
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					Log.d(getLogTag(), "surfaceDestroyed()");
				}
				
			});

            setContentView(mView);
			addSystemUIVisibilityChangeListener();
        }
    }

	
	/**
	 * On API 30 and above, immersive mode is reapplied only when system bars go from hidden to
	 * visible, posted to run after the current insets pass. Below API 30 it is reapplied on every
	 * insets dispatch. It also applies immersive mode once right away.
	 */
	private void addSystemUIVisibilityChangeListener() {
		Window           hostWindow = getWindow();
		View             decoView   = hostWindow.getDecorView();

		View decorViewRoot = decoView.getRootView();
		// Ensure we actually have a valid root view before proceeding
		if (decorViewRoot != null) {
			// Listen for insets changes
			decorViewRoot.setOnApplyWindowInsetsListener((v, insets) -> {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					boolean currentSystemBarsVisible =
							insets.isVisible(WindowInsets.Type.systemBars());

					// For example, a swipe shows the bars: visible is true and the last value
					// false, so a reapply is posted and the flag becomes true. Further insets
					// while visible do nothing until the bars hide again and reset the flag.
					if (currentSystemBarsVisible && !mLastInsetsSystemBarsVisible) {
						// Transition: Hidden -> Visible
						// System bars are becoming visible.
						mLastInsetsSystemBarsVisible = true;

						// Post a runnable to reapply immersive mode.
						v.post(new Runnable() {
							@Override
							public void run() {
								applyImmersiveMode();
							}
						});
					} else if (!currentSystemBarsVisible) {
						// System bars are hidden, update our local flag.
						mLastInsetsSystemBarsVisible = false;
					}
				} else {
					applyImmersiveMode();
				}
				return insets; // ALWAYS return the original insets
			});
			applyImmersiveMode();
		}
	}
	/**
	 * Enables immersive mode for the activity's window,
	 * allowing content to extend into display cutout areas
	 * and hiding navigation/status bars.
	 * This method is safe to call multiple times.
	 */
	@SuppressLint("NewApi")
	private void applyImmersiveMode() {
		Window window = getWindow();
		if (window == null) {
			return; // No window, nothing to do
		}

		View decorView = window.getDecorView();
		if (decorView == null) {
			return; // No decorView, nothing to do
		}

		// Set window attributes for layout in display cutout (Pie and above)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Build.VERSION_CODES.P is Pie
			WindowManager.LayoutParams attribs = window.getAttributes();
			// ALWAYS exists only from API 30, so it is chosen only there.
			int mode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
					? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
					: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			MultiRoleDispatcher.setLayoutInDisplayCutoutMode(attribs, mode);
			window.setAttributes(attribs);
		}

		// 1. Tell the window to allow content to draw edge-to-edge.
		WindowCompat.setDecorFitsSystemWindows(window, false);

		// 2. Prepare the insets controller for hiding system bars.
		InsetsController insetsController;
		DecorViewWrapper decorViewWrapper = new DecorViewWrapper(decorView);
		// Select the correct controller based on SDK version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			insetsController = new InsetsControllerApi35(window, decorViewWrapper);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			insetsController = new f(window, decorViewWrapper);
		} else {
			insetsController = new InsetsControllerLegacy(window, decorViewWrapper);
		}

		// Unlike hideSystemUI, the cutout inset type is not hidden here.
		insetsController.hide(WindowInsetsCompat.Type.systemBars());
		insetsController.enableSwipeToShowBars();
	}

	/**
	 * Called when the activity's window gains or loses focus.
	 * @param hasFocus True if the window has focus, false otherwise.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(getLogTag(), "onWindowFocusChanged(" + hasFocus + ")");

		super.onWindowFocusChanged(hasFocus); // Call super first

		// Re-apply immersive mode when the window regains focus.
		if (hasFocus) {
			applyImmersiveMode();
		}
	}

	/**
	 * Non-cancelable dialog whose button asks again for write storage with request code
	 * ANDROID_PERMISSION_WRITE_STORAGE, so the answer comes back through
	 * onRequestPermissionsResult, which may show this dialog again.
	 */
	private void showWriteRationalDialog(Activity fActivity) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(fActivity);
				builder.setCancelable(false);
				builder.setMessage(R.string.need_write_permission);
				builder.setPositiveButton(R.string.bad_install_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ActivityCompat.requestPermissions(
							fActivity,
							new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
							ANDROID_PERMISSION_WRITE_STORAGE
						);
					}
				});
				builder.create().show();
			}

		});
	}

	/**
	 * The button only closes the dialog and makes no new request. The message uses
	 * need_read_permission when that string resource exists, otherwise the write-permission text.
	 */
	private void showReadRationalDialog(Activity fActivity) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(fActivity);
				builder.setCancelable(false);
				builder.setMessage(GetResourceStringWithBackup("need_read_permission", R.string.need_write_permission));
				builder.setPositiveButton(R.string.bad_install_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				builder.create().show();
			}

		});
	}

	// Looks up a string resource by name, falling back to resId when it does not exist
	private int GetResourceStringWithBackup(String resString, int resId){
		int id = getResources().getIdentifier(
				resString,
				"string",
				getPackageName()
		);
		// getIdentifier returns 0 for a missing name, and 0 is never a valid resource ID, so it
		// signals the fallback.
		if(id == 0)
			return resId;
		return id;
	}

    @Override
    public void onRequestPermissionsResult(
		int requestCode,
		String[] permissions,
		int[] grantResults
	){
    	// A grant of write or read storage restarts the app: an RTC alarm fires the current launch
    	// intent after 1000 ms and the process exits, so the relaunch starts in a new process. A
    	// denial either shows the rationale dialog or opens the app's settings page and exits.
    	// Results other than write storage that do not end the process are also forwarded to
    	// native on code 62.
    	if(requestCode == ANDROID_PERMISSION_WRITE_STORAGE){
    		if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
    			Log.i(TAG, "Restarting nba2km");
    			// Schedule a relaunch of this activity and exit the process
    			PendingIntent intent = PendingIntent.getActivity(this, 0,
    					getIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    			AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    			manager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent);
    			System.exit(0);
    		} else {

    			// shouldShowRequestPermissionRationale returns false after a denial with "don't
    			// ask again", so the else branch sends the user to the settings page instead.
    			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showWriteRationalDialog(this);
    			} else {
    				// No rationale to show; send the user to the app's permission settings
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
					// The process exits right after startActivity; the settings screen belongs to
					// another app and keeps running.
					System.exit(0);
    			}
    		}
    	}
		
		if(requestCode == ANDROID_PERMISSION_READ_EXTERNAL_STORAGE){
			if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
				Log.i(TAG, "Restarting nba2km");
				// Schedule a relaunch of this activity and exit the process
				PendingIntent intent = PendingIntent.getActivity(this, 0,
						getIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				manager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent);
				System.exit(0);
			} else {
				Uri uri = null;
				Intent intent = null;
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					// Call the popup for rational reasons
					showReadRationalDialog(this);
				} else {
					// No rationale to show; send the user to the app's permission settings
					intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
					System.exit(0);
				}
			}
		}
    	
    	if(requestCode != ANDROID_PERMISSION_WRITE_STORAGE){
			// The keys requestCode, permissions and grantResults carry the raw callback arguments;
			// a camera grant sends requestCode 2 with grantResults [0], that is
			// PERMISSION_GRANTED.
			Bundle b = new Bundle();
			b.putInt("requestCode", requestCode);
			b.putStringArray("permissions", permissions);
			b.putIntArray("grantResults", grantResults);
			CDAndroidNativeCalls.deliverBundle(62/*JAVA_ANDROID_PERMISSION_RESULTS*/, b);
    	}
    }
    
    /** Called when the activity is starting. */ 
    @Override
    public void onStart() {
    	Log.d(TAG, "onStart()");
        super.onStart();

    }

    /** Called when the activity is about to become visible. */
    @Override
    public void onRestart()  {
    	Log.d(TAG, "onRestart()");
        super.onRestart();

    }

    /** Called when the activity has become visible. */
    @Override
    public void onResume() {
		// Handles the current intent once per mNewIntentCalled, in this priority:
		// general_deep_linking extra, url extra, data URI, NFC NDEF action, then the data URI
		// again. Held launch deep links and queued strings are flushed afterwards. Values from the
		// intent are dropped when native calls are gated off, but mDeepLinkMsgdOnCreate and
		// mPendingLocationDeepLink stay set for a later resume.
		Log.d(TAG, "onResume()");
		super.onResume();

		if (connectivityReceiver != null) {
			connectivityReceiver.bind(getApplicationContext());
		}

		String deepLinkStr = null;
		String urlStr = null;

		Intent intent = getIntent();
		if (intent != null && mNewIntentCalled) {
			String strAction = intent.getAction();
			Uri uri = intent.getData();

			if (intent.getExtras() != null) {
				Log.d(TAG, "onResume() with new intent extras: " + intent.getExtras());

				// use key set to iterate
				for (String key : intent.getExtras().keySet()) {
					Log.d(TAG, "onResume() intent extras  PAIR: " + key + " = \"" + intent.getExtras().getString(key) + "\"\n");

					// Launch means the ID matches the one the activity was created with, otherwise
					// Wake; created and resumed with ID 42 sends "42;Launch".
					if(key.equals(pushNotificationMessageIdKey)){
						String pushNotificationMessageId = intent.getExtras().getString(key);
						String cpuMessage = pushNotificationMessageId + ";";
						if(null != mPushNotificationMessageIdOnCreate && mPushNotificationMessageIdOnCreate.equals(pushNotificationMessageId)){
							cpuMessage += "Launch";
						} else {
							cpuMessage += "Wake";
						}
						if (mLibrariesLoaded && mOKtoCallGame) {
							CDAndroidNativeCalls.deliverString(79/*ANDROID_JAVA_NATIVE_DELIVERY_HANDLE_PUSH_NOTIFICATION_HIT*/, cpuMessage);
						}
						Log.d(TAG, "onResume() Seding Puch Notification Recept: " + cpuMessage + "\n");
					}
				}


		         // Only one of the two extras is used, and general_deep_linking wins when both are
		         // present.
		         if (intent.getExtras().containsKey("general_deep_linking")) {
		             deepLinkStr = intent.getExtras().getString("general_deep_linking");
		             Log.d(TAG, "general_deep_linking : " + deepLinkStr);
		         } else if(intent.getExtras().containsKey("url")){
			        // The url value gets the prefix "url=" and is sent on code 69, the same code
			        // as general deep links; a value abc becomes "url=abc".
			        urlStr = "url=" + intent.getExtras().getString("url");
			        Log.d(TAG, "Get url link : " + urlStr);
		         } else {
		             deepLinkStr = null;
		         }
		     } else {
		         deepLinkStr = null;
		     }

			// A general_deep_linking or url extra stops the URI and NFC branches from running for
			// this intent.
			if (deepLinkStr != null) {
				if (mLibrariesLoaded && mOKtoCallGame) {
					Log.i(TAG, "Incoming general deep link: " + deepLinkStr);
					CDAndroidNativeCalls.deliverString(69/*ANDROID_JAVA_NATIVE_DELIVERY_DEEEP_LINK_GENERAL*/, deepLinkStr);
				}
			} else if (urlStr != null) {
				Log.i(TAG, "Incoming URL: " + urlStr);
				if (mLibrariesLoaded && mOKtoCallGame) {
					CDAndroidNativeCalls.deliverString(69/*ANDROID_JAVA_NATIVE_DELIVERY_DEEEP_LINK_GENERAL*/, urlStr);
				}
			}
			else if (uri != null) {
			    Log.i(TAG, "Incoming deep link: " + uri.toString());
			    // strAction is reused to hold the location query value. getQueryParameter throws
			    // on opaque URIs, which is why the hierarchical check comes first.
			    strAction = null;
			    
			    if (uri.isHierarchical()) {
                    strAction = uri.getQueryParameter("location");
                } 
			    
			    Log.i(TAG, "getQueryParameter for location : " + strAction);
			    // A URI with location=store stores "location=store", which the pending check at
			    // the end delivers; a URI without that parameter is sent raw on code 35.
			    if (strAction != null) {
					mPendingLocationDeepLink = "location=" + strAction;
					Log.i(TAG, "Incoming deep link resString: " + mPendingLocationDeepLink);
				} else if (mLibrariesLoaded && mOKtoCallGame) {
					// No location parameter: the raw link goes to native.
					CDAndroidNativeCalls.deliverString(35/*ANDROID_JAVA_NATIVE_DELIVERY_DEEEP_LINK*/, uri.toString());
				}
			} else if (strAction != null && strAction.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
				// Reached only when the intent has no data URI. Each record of each NDEF message
				// becomes one Bundle tagged with its message and record index. Null byte fields
				// become empty arrays, so native always finds every key, and the intent's tag ID
				// is copied into each record.
				byte[] tagInfo = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

				Log.i(TAG, "Process NFC tag information ");
				Parcelable parcelables[] = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					parcelables = DeprecatedGetParcelableArrayExtra(intent, NfcAdapter.EXTRA_NDEF_MESSAGES);
				} else {
					parcelables = DeprecatedGetParcelableArrayExtra(intent, NfcAdapter.EXTRA_NDEF_MESSAGES);
				}
				if (parcelables != null && parcelables.length > 0) {
					NdefMessage msgs[] = new NdefMessage[parcelables.length];
					ArrayList<Bundle> records = new ArrayList<Bundle>();

					for (int i = 0; i < parcelables.length; i++) {

						msgs[i] = (NdefMessage)parcelables[i];

						// getRecords() is called on each access, and the loop ends at the end of
						// that message's record array.
						for(int j = 0; msgs[i].getRecords() != null && j < msgs[i].getRecords().length; j++) {
							Bundle bRecord = new Bundle();
							bRecord.putInt("message", i);
							bRecord.putInt("record", j);
							bRecord.putInt("TNF", msgs[i].getRecords()[j].getTnf());
							if(msgs[i].getRecords()[j].getPayload() != null )
								bRecord.putByteArray(
									"payload",
									msgs[i].getRecords()[j].getPayload()
									);
							else
								bRecord.putByteArray("payload", new byte[0]);
							if(msgs[i].getRecords()[j].getId() != null )
								bRecord.putByteArray(
									"id",
									msgs[i].getRecords()[j].getId()
									);
							else
								bRecord.putByteArray("id", new byte[0]);
							if(msgs[i].getRecords()[j].getType() != null)
								bRecord.putByteArray(
									"type",
									msgs[i].getRecords()[j].getType()
									);
							else
								bRecord.putByteArray(
									"type",
									new byte[0]
									);
							if(tagInfo != null)
								bRecord.putByteArray(
									"tagID",
									tagInfo
									);	
							else
								bRecord.putByteArray(
									"tagID",
									new byte[0]
									);
							records.add(bRecord);
						}
					}


					// With native calls gated off the records are built but not sent.
					if (mLibrariesLoaded && mOKtoCallGame) {
						CDAndroidNativeCalls.deliverBundleArray(
							61/*JAVA_ANDROID_NATIVE_DELIVERY_NFC_TAG_DATA*/,
							records.toArray(new Bundle[records.size()])
						);
					}

				}
			} else {
				uri = intent.getData();
				if (uri != null) {
					if (mLibrariesLoaded && mOKtoCallGame) {
						Log.i(TAG, "Incoming deep link: " + uri.toString());
						CDAndroidNativeCalls.deliverString(35/*ANDROID_JAVA_NATIVE_DELIVERY_DEEEP_LINK*/, uri.toString());
					}
				}
			}
			// Cleared even when nothing was delivered, so this intent is not processed again on
			// later resumes.
			mNewIntentCalled = false;
		}
		
		// The DEEPLINK launch extra waits here until native calls are allowed and is cleared only
		// after it has been delivered.
		if(mDeepLinkMsgdOnCreate != null){
			if(mLibrariesLoaded && mOKtoCallGame){
				CDAndroidNativeCalls.deliverString(69/*ANDROID_JAVA_NATIVE_DELIVERY_DEEEP_LINK_GENERAL*/, mDeepLinkMsgdOnCreate);
				Log.d(TAG, "onResume() Got AQA Account DEEPLINK from Intent Extras: " + mDeepLinkMsgdOnCreate + "\n");
				mDeepLinkMsgdOnCreate = null;
			}	
		}
		if(mPendingLocationDeepLink != null) {
			if (mLibrariesLoaded && mOKtoCallGame) {
				CDAndroidNativeCalls.deliverString(69/*ANDROID_JAVA_NATIVE_DELIVERY_DEEEP_LINK_GENERAL*/, mPendingLocationDeepLink);
				mPendingLocationDeepLink = null;
			}
		}

		// The queue is copied and cleared inside the lock and delivered outside it, so native
		// calls never run while the lock is held; strings queued meanwhile wait for the next
		// resume.
		ArrayDeque<IntStringPair> pendingDeliveries = null;
		if(mLibrariesLoaded) {
			synchronized (mStringDeliveryQueue) {
				if (!mStringDeliveryQueue.isEmpty()) {
					pendingDeliveries = new ArrayDeque<IntStringPair>(mStringDeliveryQueue);
					mStringDeliveryQueue.clear();
				}
			}
		}
		while(pendingDeliveries != null && !pendingDeliveries.isEmpty()){
			IntStringPair p = pendingDeliveries.poll();
			CDAndroidNativeCalls.deliverString(p.context, p.text);
			Log.e(TAG, "Delayed String Delivery on Resume" + p.context + ": " + p.text);
		}
    }
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
		super.onActivityResult(requestCode, resultCode, data);
		// Uses the activity cached by activateState when there is one, else this activity; the
		// gate is checked when the posted runnable runs on the UI thread, not when the result
		// arrives.
		final Activity fActivity = (mCachedActivity != null) ? mCachedActivity : this;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLibrariesLoaded &&	mOKtoCallGame) {
					CDAndroidNativeCalls.onActivityResult(fActivity, requestCode, resultCode, data);
				}
			}
		});
	}

    /** Called when another activity is taking focus. */
    @Override
    public void onPause()
    {
    	Log.d(TAG, "onPause()");
        super.onPause();

        // Pairs with the bind in onResume, so the receiver is registered only while the activity
        // is resumed.
        if (connectivityReceiver != null) {
        	connectivityReceiver.unbind(getApplicationContext());
		}

    }

    /** Called when the activity is no longer visible. */
    @Override
    public void onStop() {
    	Log.d(TAG, "onStop()");
        super.onStop();
    }

    /** Called just before the activity is destroyed. */
    @Override
    public void onDestroy() {
    	Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // The process exits on every destroy, configuration-change destroys included, so static
        // state never outlives this activity instance.
        System.exit(0);
    }

	/** Called when activity is created from a new intent */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent in the next onResume return this intent, and the flag tells
		// onResume to process it.
		setIntent(intent);
		mNewIntentCalled = true;
	}

	/** Called when the system is running low on memory */
    @Override
	public void onLowMemory() {
		Log.i(TAG, "onLowMemory()");
		super.onLowMemory();
    }

	/**
	 * Sends a permission request.
	 * 
	 * @param type One of the ANDROID_PERMISSION_* values.
	 */
	public void permissionRequest(int type) {
		// Does nothing when isGooglePlayGamesForPC returns true; unknown types are ignored.
		// Results arrive in onRequestPermissionsResult with the type as request code.
		if(isGooglePlayGamesForPC())
			return;

		if (type == ANDROID_PERMISSION_WRITE_STORAGE) {
						ActivityCompat.requestPermissions(
						this,
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
							ANDROID_PERMISSION_WRITE_STORAGE
						);
			return;
		}
		if (type == ANDROID_PERMISSION_CAMERA) {
			ActivityCompat.requestPermissions(
				this,
				new String[] {Manifest.permission.CAMERA},
					ANDROID_PERMISSION_CAMERA
			);
			return;
		}
		if (type == ANDROID_PERMISSION_READ_EXTERNAL_STORAGE) {
			ActivityCompat.requestPermissions(
				this,
				new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
					ANDROID_PERMISSION_READ_EXTERNAL_STORAGE
			);
			return;
		}
		if (type == ANDROID_PERMISSION_PUSH_NOTIFICATION) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.POST_NOTIFICATIONS},  ANDROID_PERMISSION_PUSH_NOTIFICATION);
			return;
		}
	}
	/**
	 * Checks whether a permission is granted.
	 * 
	 * @param type One of the ANDROID_PERMISSION_* values.
	 * @return true if the permission is granted
	 */
	public boolean hasPermission(int type) {
		// Unknown types stay at PERMISSION_DENIED, so they return false.
		int permissionResult = PackageManager.PERMISSION_DENIED;
		if (type == ANDROID_PERMISSION_WRITE_STORAGE) {
			permissionResult = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} else if (type == ANDROID_PERMISSION_CAMERA) {
			permissionResult = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);
		} else if (type == ANDROID_PERMISSION_READ_EXTERNAL_STORAGE) {
			permissionResult = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		} else if (type == ANDROID_PERMISSION_PUSH_NOTIFICATION) {
			permissionResult = PermissionChecker.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
		}
		return permissionResult == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns true if the permission request needs a rationale dialog explaining why the permission is wanted.
	 * @param type One of the ANDROID_PERMISSION_* values.
	 * @return boolean
	 */
	public boolean shouldShowPermissionRationale(int type){
		// Types other than the four known ones return false.
		switch(type){
			case ANDROID_PERMISSION_WRITE_STORAGE:{
				return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			case ANDROID_PERMISSION_CAMERA:{
				return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
			}
			case ANDROID_PERMISSION_READ_EXTERNAL_STORAGE:{
				return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			case ANDROID_PERMISSION_PUSH_NOTIFICATION:{
				return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);
			}
		}
		return false;
	}
	
	/* Called to get the asset listing */
	@Override
	public String GetAssetListing() {
	    // Returns every .mp3 asset path, each followed by ';', for example "a.mp3;sfx/b.mp3;". An
	    // IOException stops the walk and the list built so far is returned.
	    AssetManager mgr = getAssets();
	    StringBuilder fullList = new StringBuilder();

	    try {
	        WalkAssets(mgr, fullList, ""); // Start from the root of the assets directory
	    } catch (IOException e) {
	        Log.e(TAG, "GetAssetListing: Error listing assets", e);
	    }

	    return fullList.toString();
	}

	/* Helper method to recursively walk through assets */
	private void WalkAssets(AssetManager mgr, StringBuilder fullList, String path) throws IOException {
	    // Names without a dot are treated as directories and walked into; names with a dot are
	    // treated as files, and only .mp3 files are recorded.
	    String[] items = mgr.list(path);

	    if (items != null) {
	        for (String item : items) {
	            // Root entries get no leading slash, so the path is "music" and then
	            // "music/x.mp3".
	            String currentPath = path.isEmpty() ? item : path + "/" + item;
	            if (!item.contains(".")) { 
	                WalkAssets(mgr, fullList, currentPath);
	            } else {
	                Log.e(TAG, "WalkAssets: File: " + currentPath);
					// Only .mp3 files are added to the listing
					if(item.endsWith(".mp3")){
						fullList.append(currentPath + ";");
					}
	            }
	        }
	    }
	}

	public String GetStringFromID(String id) {
		// Delegates the lookup entirely to the native layer.
		return CDAndroidNativeCalls.GetStringFromID(id);
	}

	/* Called to set the string buffer in the clipboard */
	public void SetClipboardText(String str) {
		// A null string is ignored; the text serves as both the clip label and its content.
		if (str != null) {
			Context context = getApplicationContext();
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
			if (clipboard != null) {
				ClipData clip = ClipData.newPlainText(str, str);
				clipboard.setPrimaryClip(clip);
			}
		}
	}

	/* Called to get the string buffer from the clipboard */
	public String GetClipboardText() {
		Context context = getApplicationContext();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
		String retString = "";
		if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
			ClipData clipData = clipboard.getPrimaryClip();
			ClipData.Item item = clipData.getItemAt(0);
			// coerceToText turns non-text items such as URIs into text; an empty clipboard gives
			// an empty string.
			retString = item.coerceToText(context).toString();
		}
		return retString;
	}

	/* Called to get the asset file descriptor */
	public AssetFileDescriptor assetOpen(String assetFolderDownloadName) {
		String path = assetFolderDownloadName;
		AssetFileDescriptor afd = null;
		
		try {
			// openFd works only for assets stored uncompressed in the APK. A missing or unopenable
			// asset is logged and null is returned, so callers must check before passing it to the
			// other asset methods.
			afd = mAssets.openFd(path);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "assetOpen File not found in APK: " + path);
		} catch (IOException ioe) {
			Log.e(TAG, "assetOpen Error in LifeCycleEvents.assetOpen():" + ioe.toString());
			Log.e(TAG, "assetOpen Stack Trace: " + Log.getStackTraceString(ioe));
		}
		
		return afd;
	}
	
	public void assetClose(AssetFileDescriptor afd) {
		try {
			// afd must be non-null; close errors are logged and ignored.
			afd.close();
		} catch (IOException ioe) {
			Log.e(TAG, "Error in LifeCycleEvents.assetClose():" + ioe.toString());
			Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ioe));
		}
	}
	/* Called to get the asset file descriptor */
	public FileDescriptor assetGetFileDescriptor(AssetFileDescriptor afd) {
		return afd.getFileDescriptor();
	}
	/* Called to get the asset file descriptor start offset */
	public long assetGetStartOffset(AssetFileDescriptor afd) {
		// openFd returns a slice of the APK file, so native reads the asset from this descriptor,
		// starting at this offset, for getLength bytes.
		return afd.getStartOffset();
	}
	/* Called to get the asset file descriptor length */
	public long assetGetLength(AssetFileDescriptor afd) {
		return afd.getLength();
	}	
	
	/* activity/application lifecycle forwarding */
	public void activateState(final Activity fActivity, final int fState, final Bundle fSavedInstanceState, final Intent fIntent) {
		// Cached even while native calls are gated off, so onActivityResult can use it. The native
		// call is posted to the UI thread. CDAM_ON_CREATE runs native onCreate, then thermal
		// reporting, then the ready notification on code 83, and then sets mOnCreateCalled, in
		// that order.
		mCachedActivity = fActivity;

		if(!mLibrariesLoaded || !mOKtoCallGame)
			return;	
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch(fState){
				case CDAM_ON_START:
						CDAndroidNativeCalls.onStart(fActivity);
					break;
				case CDAM_ON_PAUSE:
						CDAndroidNativeCalls.onPause();
					break;
				case CDAM_ON_RESUME:
						CDAndroidNativeCalls.onResume();
					break;
				case CDAM_ON_STOP:
						CDAndroidNativeCalls.onStop();
					break;
				case CDAM_ON_DESTROY:
						CDAndroidNativeCalls.onDestroy();
					break;
				case CDAM_ON_CREATE:
					Log.i(getLogTag(), "activateState: PRE call SDks::oncreate");
						CDAndroidNativeCalls.onCreate(fActivity, fSavedInstanceState);

						InitThermalSensor();


	                    CDAndroidNativeCalls.deliverBoolean(
	                    	83/*JAVA_ANDROID_NATIVE_DELIVERY_READY_TO_RECEIVE*/, 
	                    	true
	                    );
	                    mOnCreateCalled = true;
	                    Log.i(getLogTag(), "activateState: Post call SDks::oncreate");
						break;
				case CDAM_ON_NEW_INTENT:
						CDAndroidNativeCalls.onNewIntent(fActivity, fIntent);
					break;
                case CDAM_ON_SAVE_INSTANCE_STATE:
                    CDAndroidNativeCalls.onSaveInstanceState(fSavedInstanceState);
                    break;
                default:
                	break;
				}
			}
		});
	}

	/* Called to get the number of files to download */
	public String assetGetNumberOfRequiredDownloads()
	{
		// Reads cddata/numreq.txt one byte per char and trims whitespace; returns null when the
		// file is missing or unreadable, so callers must handle null before parsing.
		String numreqString = null;
		try {
            InputStream stream;
            StringBuilder sb;
            int ch;

            stream = mAssets.open("cddata/numreq.txt");
            sb = new StringBuilder();

			while ((ch = stream.read()) != -1) {
                sb.append((char) ch);
            }
			stream.close();

            numreqString = sb.toString().trim();

			Log.i(TAG, "numberOfRequiredDownloads : " + numreqString);
        } catch (FileNotFoundException e) {
			Log.e(TAG, "numberOfRequiredDownloads: numreq.txt not found in APK");
        } catch (IOException e) {
			Log.e(TAG, "numberOfRequiredDownloads: IOException: numreq.txt not found in APK");
        }
		return numreqString;
	}
	
	/**
	 * For each index 0 to n-1, copies cddata/AndroidDataEX<i>.car.mp3 to basePath plus
	 * AndroidDataEX<i>.car in 4096-byte chunks; index 2 becomes AndroidDataEX2.car. The base path
	 * is joined directly, so it needs its own trailing separator. A failing file is logged and the
	 * next index is tried, and n of 0 or less copies nothing.
	 */
	public void copyAssetsToNative(int numberOfRequiredDownloads, String basePathUnnumberedCar) {
		Log.d(TAG, "copyAssetsToNative: numFiles = " + numberOfRequiredDownloads);
			// Get the files from the assets directory
			for (int iFile = 0; iFile < numberOfRequiredDownloads; iFile++) {
				String assetsPath = "cddata/AndroidDataEX" + iFile + ".car.mp3";
				String nativePath = basePathUnnumberedCar + "AndroidDataEX" + iFile + ".car";

				InputStream assetStream;
				OutputStream fileOut = null;
				File dstFile = null;
				try {
					assetStream = mAssets.open(assetsPath);
					dstFile = new File(nativePath);
					fileOut = new FileOutputStream(dstFile);

					byte[] buf = new byte[4096];
					int len = 0;
					int totalBytesRead = 0;
					while ((len = assetStream.read(buf, 0, 4096)) != -1) {
						fileOut.write(buf, 0, len);

						totalBytesRead += len;
					}
					fileOut.close();
					assetStream.close();
					Log.i(TAG, "copyAssetsToNative Size: "  + totalBytesRead);
				} catch (FileNotFoundException e) {
					Log.e(TAG, "copyAssetsToNative: NOT FOUND");
				} catch (IOException e) {
					Log.e(TAG, "copyAssetsToNative: IOException:");
				}
			}
	}

	public int cachedIsNetworkAvailable() {
		Log.d(TAG, "NetworkConnectivityCallback() cachedIsNetworkAvailable");
		// Resends the state to native, then returns networkConnectionType as stored, without the
		// adjustments SendNetworkConnectionDetails makes (0 when unavailable, 3 when available
		// with type 0).
		SendNetworkConnectionDetails();
		return this.networkConnectionType;
	}

	public boolean isTVApp() {
		return false;
	}
	public AssetManager getAssetManager() {
		return mAssets;
	}
	
	public void enableKeyboardPasswordMode() {
		// Does nothing unless the view is a CDSurfaceView.
		if((mView != null) && (mView instanceof CDSurfaceView)) 	
		((CDSurfaceView)mView).enablePasswordMode();
	}

	public SurfaceHolder getCurrentSurfaceHolder() {
		return mSurfaceHolder;
	}
	public SurfaceView getCurrentView() {
		return mView;
	}
}
