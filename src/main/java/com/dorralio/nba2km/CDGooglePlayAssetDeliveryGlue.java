/*
 * Drives Play Asset Delivery for a fixed set of numbered asset packs and reports the outcome to
 * native code. assetPackInit creates one AabPackInfo per pack and asks the pack service for each
 * pack's state; each answer either resolves a file path in processAssetPackComplete or marks the
 * pack failed. Polling assetPackTick moves m_info.m_state from initing to fetching to finished,
 * and calls fetchOblaNex for failed packs, whose listener records progress, completions and
 * errors. Every step shares m_info, locked by synchronizing on it. onCreate must run first, since
 * it supplies the activity and the first m_info.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.AssetPackState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import unnamed.BundleKeys;
import unnamed.Failures;
import unnamed.InstalledModules;
import unnamed.ListenerRegistry;
import unnamed.PackLocation;
import unnamed.PackLogger;
import unnamed.PackManager;
import unnamed.PackManagerCallback;
import unnamed.PackManagerFactory;
import unnamed.PackManagerRunnable;
import unnamed.PackService;
import unnamed.PackStateCallback;
import unnamed.PackStateListener;
import unnamed.PackStateSnapshot;
import unnamed.PackStates;
import unnamed.PackStorage;
import unnamed.SplitInstallState;
import unnamed.StateUpdateReceiver;

/**
 * Methods may run on the caller's thread or inside task and listener callbacks, so every read or
 * write of m_info's contents is wrapped in synchronized(m_info).
 */
public class CDGooglePlayAssetDeliveryGlue {

	private static final String TAG = "CDGooglePlayAssetDeliveryGlue";
	private static final boolean DEBUG = false;

	/**
	 * Set only by onCreate; fetchOblaNex and assetPackInit dereference it to reach the application
	 * context, so both need onCreate to have run.
	 */
	private Activity mActivity;
	/**
	 * Becomes true once the Wi-Fi confirmation dialog is requested and no shown code resets it, so
	 * the dialog is asked for at most once per instance.
	 */
	private Boolean m_bWaitForWifiConfirmationShown = false;

	/**
	 * Loop bound for every scan of m_info.m_packInfo, which assetPackInit sizes to this same
	 * count.
	 */
	private int m_numPacks = 0;
	/**
	 * When true, assetPackTick reports failure instead of fetching packs that are not yet present.
	 */
	private Boolean m_bNoFetch = false;
	/**
	 * Selects the pack name prefix, the file name prefix in the resolved path, and whether
	 * completed paths are handed straight to native code.
	 */
	private Boolean m_bBackground = false;

	/**
	 * Per-pack record: status holds one of the PAD_PACK_STATUS_* values, path is set only on
	 * success, and the byte counts feed getAssetPackProgress.
	 */
	public class AabPackInfo {
		public String name = null;
		public String path = null;
		public int status = 0;
		public long totalBytes = 0;
		public long downloadedBytes = 0;
	}

	/**
	 * m_state holds a PAD_STATE_* value and m_error the last PAD_ERROR_* written. m_Exception
	 * counts failures; any nonzero count makes assetPackTick report failure.
	 */
	public class AabInfo {
		public int m_state = 0;
		public int m_error = 0;
		public String m_errorMessage = null;
		public AabPackInfo m_packInfo[] = null;
		public int m_Exception = 0;
	}


	/**
	 * Replaced by onCreate and again by assetPackInit, so callbacks from an earlier init write to
	 * whichever object the field holds when they run.
	 */
	private AabInfo m_info = null;


	public static final int PAD_ERROR_NONE = 0;
	public static final int PAD_ERROR_INIT_COMP_EXCEPTION = 1;
	public static final int PAD_ERROR_FAIL_GET_PATH = 2;
	public static final int PAD_ERROR_FETCH_FAIL_GET_INDEX = 3;
	public static final int PAD_ERROR_FETCH_FAIL = 4;
	public static final int PAD_ERROR_FETCH_CANCEL = 5;
	public static final int PAD_ERROR_WAIT_FOR_WIFI_DENIED = 6;

	public static final int PAD_STATE_INITING = 0;
	public static final int PAD_STATE_FETCHING = 1;
	public static final int PAD_STATE_FINISHED = 2;
	public static final int PAD_STATE_FAIL = 3;

	/**
	 * WAIT means not yet answered or still downloading; FAIL means missing or unresolvable, which
	 * during init marks the pack for fetching.
	 */
	public static final int PAD_PACK_STATUS_FAIL = -1;
	public static final int PAD_PACK_STATUS_WAIT = 0;
	public static final int PAD_PACK_STATUS_SUCCESS = 1;


	/**
	 * Prefixes every event with "RequiredPAD " and passes it to native code under message code 82.
	 */
	private void SendAnalyticEvent(String buff)
	{
		CDAndroidNativeCalls.deliverString( 82, "RequiredPAD " + buff);
	}

	/*
	 * Requests the given asset packs and registers a listener
	 * that tracks their download state.
	 */

	private void fetchOblaNex(List<String> packNames) {
		// Only the given names are requested; the listener ignores updates whose pack name is not
		// found by getPackIndex.
		Log.i(TAG,"fetchOblaNex");
		SendAnalyticEvent("fetchOblaNex");

		for (String name:packNames)
		{
			Log.i(TAG,"fetchOblaNex" + "  Pack Name: " + name);
			SendAnalyticEvent("fetchOblaNex  Pack Name " + name);
		}

		final Activity activity = mActivity;
		final PackManager assetPackManager;


		assetPackManager = PackManagerFactory.getInstance(activity.getApplicationContext());


		// Request a list of packs to fetch:
		com.google.android.play.core.assetpacks.a packManagerImpl = (com.google.android.play.core.assetpacks.a) assetPackManager;
		HashMap packVersions = packManagerImpl.a.getPackVersions();
		// A copy of packNames; when it is empty no request reaches the pack service and only a
		// locally built state object is created.
		ArrayList<String> packsToFetch = new ArrayList<>(packNames);
		if (packsToFetch.isEmpty())
		{
			// Nothing to request: build an already completed result
			Bundle bundle = new Bundle();
			bundle.putInt("session_id", 0);
			bundle.putInt("error_code", 0);
			for (String name : packNames)
			{
				bundle.putInt(BundleKeys.forPack("status", name), 4);
				bundle.putInt(BundleKeys.forPack("error_code", name), 0);
				bundle.putLong(BundleKeys.forPack("total_bytes_to_download", name), 0L);
				bundle.putLong(BundleKeys.forPack("bytes_downloaded", name), 0L);
			}
			bundle.putStringArrayList("pack_names", new ArrayList<>(packNames));
			bundle.putLong("total_bytes_to_download", 0L);
			bundle.putLong("bytes_downloaded", 0L);
			Tasks.forResult(PackStates.fromBundle(bundle, packManagerImpl.e, packManagerImpl.g, new PackStateCallback(7)));
		}
		else
		{
			((PackService) packManagerImpl.j.a()).requestFetch(packsToFetch, packVersions);
		}

		// Registers a listener to monitor download status:
		final PackStateListener listener = new PackStateListener() {
			@Override
			public void onStateUpdate(AssetPackState assetState) {
				// (Optional) You can specify an activity to use if a user-approval
				// dialog appears.
				switch (((PackStateSnapshot) assetState).status) {
					// The status logged as CANCELED counts as a failure and makes the next tick
					// report failure.
					case 6:
						Log.i(TAG,"fetchOblaNex:onStateUpdate::    CANCELED");
						SendAnalyticEvent("fetchOblaNex:onStateUpdate CANCELED");
						synchronized(m_info)
						{
							m_info.m_Exception++;
							m_info.m_error = PAD_ERROR_FETCH_CANCEL;
						}
						return;

					// The status logged as COMPLETED resolves the pack's path; a name not among
					// the tracked packs counts as a failure instead.
					case 4:

						Log.i(TAG,"fetchOblaNex:" + "  COMPLETED");
						SendAnalyticEvent("fetchOblaNex COMPLETED");

						String nameComp = ((PackStateSnapshot) assetState).name;

						int indexComp = getPackIndex(nameComp);
						if (indexComp >= 0)
						{
							processAssetPackComplete(assetPackManager, assetState, indexComp);
						}
						else
						{
							Log.i(TAG,"fetchOblaNex:onStateUpdate::: onComplete FAILED to get index: " + nameComp);
							SendAnalyticEvent("fetchOblaNex:onStateUpdate onComplete FAILED to get index " + nameComp);
							synchronized (m_info)
							{
								m_info.m_Exception++;
								m_info.m_error = PAD_ERROR_FETCH_FAIL_GET_INDEX;
							}
						}

						break;

					// The status logged as FAILED bumps the failure count; the pack's own status
					// is left unchanged.
					case 5:
						Log.i(TAG,"fetchOblaNex:onStateUpdate::     FAILED");

						Log.e(TAG, "Error: " + ((PackStateSnapshot) assetState).errorCode);
						SendAnalyticEvent("fetchOblaNex_onStateUpdate FAILED");
						SendAnalyticEvent("Error " + ((PackStateSnapshot) assetState).errorCode);

						synchronized (m_info)
						{
							m_info.m_Exception++;
							m_info.m_error = PAD_ERROR_FETCH_FAIL;
						}
						break;

					// Progress updates overwrite the stored byte counts so getAssetPackProgress
					// sums the latest values.
					case 2:
					case 1:
						String nameFetch = ((PackStateSnapshot) assetState).name;
						long downloaded = ((PackStateSnapshot) assetState).bytesDownloaded;
						long total = ((PackStateSnapshot) assetState).totalBytesToDownload;

						synchronized (m_info)
						{
							int indexFetch = getPackIndex(nameFetch);
							if (indexFetch >= 0)
							{
								m_info.m_packInfo[indexFetch].totalBytes = total;
								m_info.m_packInfo[indexFetch].downloadedBytes = downloaded;
							}
						}

						break;

					// Logged only; no state changes.
					case 8:
						Log.i(TAG,"fetchOblaNex:onStateUpdate::     NOT_INSTALLED");
						Log.i(TAG,"fetchOblaNex:onStateUpdate::     NOT_INSTALLED");
						break;


					// The status logged as WAITING_FOR_WIFI asks the user once to allow a download
					// without Wi-Fi; a denial counts as a failure, acceptance only logs.
					case 7:
						Log.i(TAG,"fetchOblaNex:onStateUpdate::     WAITING_FOR_WIFI");
						SendAnalyticEvent("fetchOblaNex:onStateUpdate WAITING_FOR_WIFI");

						if( !m_bWaitForWifiConfirmationShown )
						{
							packManagerImpl
									.b(activity)
									.addOnSuccessListener(
											new OnSuccessListener<Integer>() {
												@Override
												public void onSuccess(Integer resultCode) {

													if (resultCode == Activity.RESULT_OK) {
														Log.i(TAG,"fetchOblaNex: WAITING_FOR_WIFI:  Confirmation dialog has been accepted.");
														SendAnalyticEvent("fetchOblaNex WAITING_FOR_WIFI Confirmation dialog has been accepted");

													} else if (resultCode == Activity.RESULT_CANCELED) {
														Log.i(TAG,"fetchOblaNex: WAITING_FOR_WIFI:  Confirmation dialog has been denied by the user.");
														SendAnalyticEvent("fetchOblaNex WAITING_FOR_WIFI  Confirmation dialog has been denied by the user");
														synchronized (m_info)
														{
															m_info.m_Exception++;
															m_info.m_error = PAD_ERROR_WAIT_FOR_WIFI_DENIED;
														}
													}
												}
											});

							// Set right after the request, not in the callback, so later Wi-Fi
							// updates do not open a second dialog while the first is pending.
							m_bWaitForWifiConfirmationShown = true;
						}

						break;


					case 3:
					case 0:
					default:
						break;
				}
			}
		};

		// (Required) Register a listener for listening to state updates:
		synchronized (packManagerImpl)
		{
			// The listener is added both to the registry and to the update receiver, each under
			// its own lock and inside the manager's lock.
			ListenerRegistry registry = packManagerImpl.c;
			synchronized (registry)
			{
				ListenerRegistry.LOGGER.debug("registerListener");
				registry.listeners.add(listener);
			}
			StateUpdateReceiver updateReceiver = packManagerImpl.b;
			boolean receiverRegistered;
			synchronized (updateReceiver)
			{
				// Read before the listener is added, because updateRegistration may create the
				// receiver and would hide whether one existed.
				receiverRegistered = updateReceiver.broadcastReceiver != null;
			}
			synchronized (updateReceiver)
			{
				updateReceiver.logger.debug("registerListener");
				updateReceiver.listeners.add(listener);
				updateReceiver.updateRegistration();
			}
			// Start the state updates only when no receiver was registered before
			if (!receiverRegistered)
			{
				((Executor) packManagerImpl.k.a()).execute(new PackManagerRunnable(packManagerImpl, 0));
			}
		}

		return;

	}

	/**
	 * Linear search of the first m_numPacks names returning the first match, or -1 after logging.
	 * Example: with background off, "asset_pack_ff2" gives 2. Needs assetPackInit to have filled
	 * m_packInfo.
	 */
	private int getPackIndex(String Name)
	{
		int index = -1;
		for(int ii=0;ii<m_numPacks;ii++)
		{
			if( m_info.m_packInfo[ii].name.equals(Name))
			{
				index = ii;
				break;
			}
		}
		if( index < 0 )
		{
			Log.i(TAG,"ERROR: getPackIndex FAILED: " + Name);
			SendAnalyticEvent("ERROR getPackIndex FAILED");
		}
		return index;
	}

	/**
	 * Resolves where a completed pack's files sit and builds the archive path for slot index;
	 * success sets path and SUCCESS, an unresolved location sets FAIL and bumps the failure count.
	 */
	private void processAssetPackComplete(PackManager assetPackManager, AssetPackState assetState, int index)
	{
		int errorCode = ((PackStateSnapshot) assetState).errorCode;
		String name = ((PackStateSnapshot) assetState).name;
		int status = ((PackStateSnapshot) assetState).status;
		Log.i(TAG,"aab errorCode: " + errorCode);
		Log.i(TAG,"aab name: " + name);
		Log.i(TAG,"aab status: " + status);
		SendAnalyticEvent("processAssetPackComplete");

		com.google.android.play.core.assetpacks.a packManagerImpl = (com.google.android.play.core.assetpacks.a) assetPackManager;

		PackStorage packStorage = packManagerImpl.a;

		// The flag on the manager makes this runnable execute only once per manager instance,
		// however many packs complete.
		if (!packManagerImpl.i) {
			((Executor) packManagerImpl.k.a()).execute(new PackManagerRunnable(packManagerImpl, 1));
			packManagerImpl.i = true;
		}

		// Use the stored pack location when the pack has a directory, otherwise check the installed modules
		PackLocation packLocation = null;
		boolean hasPackDirectory;
		// An IOException while looking up the directory is treated the same as no directory.
		try {
			hasPackDirectory = packStorage.findPackDirectory(name) != null;
		} catch (IOException e) {
			hasPackDirectory = false;
		}

		if( hasPackDirectory )
		{
			try {
				packLocation = packStorage.getPackLocation(name);
			} catch (IOException e) {
				packLocation = null;
			}
		}
		else
		{
			// Without a stored directory, the pack counts as present only if it is an installed
			// module, and its location is then the APK's assets.
			InstalledModules packageSource = packManagerImpl.d;
			PackLogger logger = InstalledModules.LOGGER;

			PackageInfo packageInfo;
			try {
				packageInfo = packageSource.context.getPackageManager().getPackageInfo(packageSource.packageName, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				logger.error("App is not found in PackageManager");
				packageInfo = null;
			}

			HashSet<String> exists;
			if (packageInfo != null && packageInfo.applicationInfo != null)
			{
				exists = new HashSet<>();
				Bundle metaData = packageInfo.applicationInfo.metaData;
				HashSet<String> modules = new HashSet<>();
				if (metaData != null)
				{
					String fusedModules = metaData.getString("com.android.dynamic.apk.fused.modules");
					if (fusedModules != null && !fusedModules.isEmpty())
					{
						// split with limit -1 keeps empty entries, so "" is removed along with
						// "base"; example "base,packA," yields {"packA"}.
						Collections.addAll(modules, fusedModules.split(",", -1));
						modules.remove("");
						modules.remove("base");
					}
					else
					{
						logger.info("App has no fused modules.");
					}
				}
				String[] splitNames = packageInfo.splitNames;
				if (splitNames != null)
				{
					logger.info("Adding splits from package manager: %s", Arrays.toString(splitNames));
					Collections.addAll(modules, splitNames);
				}
				else
				{
					logger.info("No splits are found or app cannot be found in package manager.");
				}
				// Returns here before any path or status is recorded for this pack.
				if (SplitInstallState.INSTANCE.get() != null)
				{
					Failures.fail();
					return;
				}
				// Config splits are not modules
				for (String module : modules)
				{
					// Splits named like "config.xx" or containing ".config." are skipped.
					if (!module.startsWith("config.") && !module.contains(".config."))
					{
						exists.add(module);
					}
				}
			}
			else
			{
				exists = new HashSet<>();
			}

			if( exists.contains( name ) )
			{
				packLocation = PackLocation.APK_ASSETS;
			}
		}



		String sPath = null;
		if(packLocation != null)
		{
			// The archive path is built in the parent of the assets directory.
			File assetsDir=new File(packLocation.assetsPath);
			sPath = assetsDir.getParent();

			if( m_bBackground ) {
				sPath = sPath + "/cddata/AndroidDataBGFF";
			}
			else{

				sPath = sPath + "/cddata/AndroidDataFF";
			}

			// Example: parent "/d/pack", foreground, index 2 gives
			// "/d/pack/cddata/AndroidDataFF2.car.png"; background gives
			// "/d/pack/cddata/AndroidDataBGFF2.car.png".
			sPath = sPath + index + ".car.png";

			Log.i(TAG,"processAssetPackComplete Got Path : " + sPath);
			SendAnalyticEvent("processAssetPackComplete Got Path");


			// In background mode the path is passed to native code under code 85 as soon as it
			// resolves, before the path is recorded below.
			if( m_bBackground ) {
				Log.i(TAG, "Is Background: processAssetPackComplete PRE ANDROID_DELIVER_LOAD_BACKGROUND_ARCHIVE : " + sPath);
				CDAndroidNativeCalls.deliverString( 85, sPath);
				Log.i(TAG, "Is Background: processAssetPackComplete Post ANDROID_DELIVER_LOAD_BACKGROUND_ARCHIVE : " + sPath);


			}
		}
		else
		{
			Log.i(TAG,"processAssetPackComplete::: onComplete FAILED to get path: " + name);
			SendAnalyticEvent("processAssetPackComplete onComplete FAILED to get path");

			synchronized (m_info)
			{
				m_info.m_packInfo[index].status = PAD_PACK_STATUS_FAIL;
				m_info.m_Exception++;
				m_info.m_error = PAD_ERROR_FAIL_GET_PATH;
			}
		}

		// sPath is non-null exactly when a location was found, so this is the success branch.
		if( sPath != null )
		{
			synchronized (m_info)
			{
				m_info.m_packInfo[index].path = sPath;
				m_info.m_packInfo[index].status = PAD_PACK_STATUS_SUCCESS;
			}
		}
	}

	// Initializes the pack bookkeeping and checks which asset packs are already present
	public void assetPackInit(int numPacks, int bNoFetch, int bBackground)
	{
		// Any nonzero value passed for bNoFetch or bBackground enables the flag.
		m_numPacks = numPacks;
		m_bNoFetch = (bNoFetch > 0);
		m_bBackground = (bBackground > 0);

		Log.i(TAG,"assetPackInit: numPacks = " + numPacks);
		SendAnalyticEvent("assetPackInit: numPacks_" + numPacks);


		// A fresh record resets the state to initing, clears errors and the failure count, and
		// starts every pack at WAIT.
		m_info = new AabInfo();
		m_info.m_packInfo = new AabPackInfo[numPacks];
		for(int ii=0;ii<numPacks;ii++)
		{
			m_info.m_packInfo[ii] = new AabPackInfo();
			// Names are the prefix plus the slot number; three background packs are
			// asset_pack_bg_ff0 to asset_pack_bg_ff2.
			m_info.m_packInfo[ii].name = (m_bBackground ? "asset_pack_bg_ff":"asset_pack_ff") + ii;
		}



		final PackManager assetPackManager;
		assetPackManager = PackManagerFactory.getInstance(mActivity.getApplicationContext());

		// One state query per pack; the answers arrive asynchronously and in any order, each
		// moving its slot out of WAIT.
		for(int ii=0;ii<numPacks;ii++)
		{
			// Copied into finals so each callback updates its own slot.
			final int packIndex = ii;
			final String assetPackNameff = m_info.m_packInfo[ii].name;

			com.google.android.play.core.assetpacks.a packManagerImpl = (com.google.android.play.core.assetpacks.a) assetPackManager;
			((PackService) packManagerImpl.j.a())
					.requestPackStates(Collections.singletonList(assetPackNameff), new PackManagerCallback(packManagerImpl, 9), packManagerImpl.a.getPackVersions())
					.addOnCompleteListener(
							new OnCompleteListener<PackStates>() {
								@Override
								public void onComplete(Task<PackStates> task) {

									Log.i(TAG, "assetPackInit: onComplete CB");
									SendAnalyticEvent("assetPackInit: onComplete CB");
									// getResult throws RuntimeExecutionException when the query
									// failed, which is treated like a missing pack so it gets
									// fetched.
									try {
										PackStates assetPackStates = task.getResult();
										AssetPackState assetPackState = assetPackStates.states.get(assetPackNameff);
										String name = ((PackStateSnapshot) assetPackState).name;
										int status = ((PackStateSnapshot) assetPackState).status;
										Log.i(TAG, "assetPackInit: onComplete name: " + name);

										// Only the status handled as COMPLETED resolves a path;
										// every other status marks the pack for fetching.
										if (status == 4) {
											Log.i(TAG, "assetPackInit: onComplete Is COMPLETED: " + name);
											SendAnalyticEvent("assetPackInit: onComplete Is COMPLETED");

											processAssetPackComplete(assetPackManager, assetPackState, packIndex);
										} else {
											synchronized (m_info)
											{
												m_info.m_packInfo[packIndex].status = PAD_PACK_STATUS_FAIL;
											}
											Log.i(TAG, "assetPackInit: onComplete, File not present, must fetch");
											SendAnalyticEvent("assetPackInit onComplete File not present must fetch");
										}
									} catch (RuntimeExecutionException e2) {
										Log.i(TAG, "assetPackInit: caught RuntimeExecutionException. We will attempt Fetch");
										SendAnalyticEvent("assetPackInit caught RuntimeExecutionException We will attempt Fetch");

										Log.i("MainActivity", e2.getMessage());
										synchronized (m_info)
										{
											m_info.m_packInfo[packIndex].status = PAD_PACK_STATUS_FAIL;
										}
									} 

									// In background mode each answer drives the state machine
									// itself; the answer that clears the last WAIT slot can start
									// the fetch.
									if( m_bBackground ) {
										assetPackTick();
									}
								}
							});

		}

		return;
	}

	/**
	 * Polled state machine returning a PAD_STATE_* value; a nonzero failure count overrides every
	 * other outcome.
	 */
	public int assetPackTick()
	{
		// Returns:

		// 0=> Initializing
		// 1=> Fetching
		// 2=> Finished
		// 3=> Fail


		int bException = 0;

		synchronized (m_info)
		{
			bException = m_info.m_Exception;
			if( bException > 0 )
			{
				Log.i(TAG,"assetPackTick Triggering error:");
				SendAnalyticEvent("assetPackTick bException Triggering error");
				return PAD_STATE_FAIL;
			}
		}

		int state = 0;
		synchronized (m_info)
		{
			state = m_info.m_state;
		}

		// While initing, WAIT slots are unanswered queries and FAIL slots are packs to fetch.
		if( state == PAD_STATE_INITING )
		{
			int numInit = 0;
			int numMissing = 0;
			ArrayList<String> fetchList = new ArrayList<String>();
			synchronized (m_info)
			{
				for (int ii = 0; ii < m_numPacks; ii++) {
					if (m_info.m_packInfo[ii].status == PAD_PACK_STATUS_FAIL) {
						fetchList.add(m_info.m_packInfo[ii].name);
						numMissing++;
					}
					if (m_info.m_packInfo[ii].status == PAD_PACK_STATUS_WAIT) {
						numInit++;
					}
				}
			}
			// Any pending answer keeps the state at initing even if other packs already failed.
			if( numInit > 0)
			{
				Log.i(TAG,"assetPackTick: Waiting on Init");
				return PAD_STATE_INITING;
			}
			else
			{
				// Done with init, check if anything else needs to be done.
				if( numMissing > 0 )
				{
					// With no-fetch set, missing packs end in failure and m_state stays initing.
					if( m_bNoFetch )
					{
						Log.i(TAG,"assetPackTick: Done with init, honoring NoFetch flag. Not fetching");
				        SendAnalyticEvent("assetPackTick Done with init honoring NoFetch flag Not fetching");
						return PAD_STATE_FAIL;
					}
					else {
						Log.i(TAG, "assetPackTick: Done with init, Must Fetch Data");
						SendAnalyticEvent("assetPackTick Done with init Must Fetch Data");
						// Failed slots go back to WAIT so the fetching branch counts them as
						// downloading until they complete.
						synchronized (m_info) {
							for (int ii = 0; ii < m_numPacks; ii++) {
								if (m_info.m_packInfo[ii].status == PAD_PACK_STATUS_FAIL) {
									m_info.m_packInfo[ii].status = PAD_PACK_STATUS_WAIT;
								}
							}
							// The state is set before fetchOblaNex runs, so a tick called from
							// a listener callback takes the fetching branch and cannot request the
							// same packs again.
							m_info.m_state = PAD_STATE_FETCHING;
						}
						fetchOblaNex(fetchList);
						return PAD_STATE_FETCHING;
					}
				}
				else{
					// m_state is not changed here, so later ticks repeat the init count and return
					// finished again.
					Log.i(TAG, "assetPackTick: All assets are present. No Fetch required");
					SendAnalyticEvent("assetPackTick All assets are present No Fetch required");

					return PAD_STATE_FINISHED;
				}
			}
		}

		// Fetching branch: a FAIL slot means a path could not be resolved, a WAIT slot is still
		// downloading.
		int numDownloading = 0;
		int numErrors = 0;

		synchronized (m_info)
		{
			for(int ii=0;ii<m_numPacks;ii++)
			{
				int status = m_info.m_packInfo[ii].status;
				if( status == PAD_PACK_STATUS_FAIL )
				{
					numErrors++;
				}
				if( status == PAD_PACK_STATUS_WAIT )
				{
					numDownloading++;
				}
			}
		}
		// Errors are checked before downloads, so one failed pack reports failure even while
		// others download.
		if( numErrors > 0 )
		{
			Log.i(TAG,"assetPackTick: Downloading Error");
			SendAnalyticEvent("assetPackTick Downloading Error");
			return PAD_STATE_FAIL;
		}

		if( numDownloading > 0 )
		{
			return PAD_STATE_FETCHING;
		}

		Log.i(TAG,"assetPackTick: Done with Download Download");
		SendAnalyticEvent("assetPackTick Done with Download Download");

		// Once finished, ticks keep passing the init check and recounting, so they return finished
		// again unless a failure is recorded.
		synchronized (m_info)
		{
			m_info.m_state = PAD_STATE_FINISHED;
		}

		return PAD_STATE_FINISHED;
	}

	/**
	 * Returns paths joined by commas in slot order, e.g. "p0,p1"; if any slot lacks a path the
	 * result is empty.
	 */
	public String getAssetPackPaths()
	{
		String sPaths = new String("");

		synchronized (m_info)
		{
			Log.i(TAG,"getAssetPackPaths:: state:  " + m_info.m_state );
			SendAnalyticEvent("getAssetPackPaths state " + m_info.m_state);

			for(int ii=0;ii<m_numPacks;ii++)
			{
				if( m_info.m_packInfo[ii].path == null )
				{
					Log.i(TAG,"getAssetPackPaths:::  Error getting path:  " );
					SendAnalyticEvent("getAssetPackPaths Error getting path");
					return new String("");
				}
				else
				{
					if( ii > 0 )
					{
						sPaths += ",";
					}
					sPaths += m_info.m_packInfo[ii].path;
				}

			}
			return sPaths;
		}
	}

	/**
	 * Percentage of downloaded over total bytes across all packs, truncated to an int; example 30
	 * of 120 bytes gives 25. It stays 0 until some bytes are reported.
	 */
	public int getAssetPackProgress()
	{
		int progress = 0;

		long totalTotal = 0;
		long bytesTotal = 0;
		synchronized (m_info)
		{
			for (int ii = 0; ii < m_numPacks; ii++) {
				totalTotal += m_info.m_packInfo[ii].totalBytes;
				bytesTotal += m_info.m_packInfo[ii].downloadedBytes;
			}
		}

		if( bytesTotal > 0 )
		{
			progress = (int) (bytesTotal * 100.0 / totalTotal);
		}

		return progress;
	}

	/**
	 * Each failure overwrites m_error, so this returns the most recent PAD_ERROR_* value, or 0 if
	 * none.
	 */
	public int getErrorNumber()
	{
		synchronized (m_info)
		{
			return m_info.m_error;
		}
	}

	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		mActivity = activity;

		// Created here so ticks and getters can lock m_info before assetPackInit replaces it.
		m_info = new AabInfo();
	}

}
