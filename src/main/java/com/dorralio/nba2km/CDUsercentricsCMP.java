/*
 * Runs a staged consent-management flow on top of the Usercentrics SDK. onCreate stores the
 * Activity, and once the SDK is ready it records the country code and whether a banner is required
 * at that location. LaunchCMPStage claims the active flag and, on the first call only, initializes
 * the SDK on a background thread. It then checks the session, restoring or clearing it when the
 * controller IDs call for it, and either shows a banner layer on the UI thread or finalizes the
 * current consents. Consent results and launch failures end in PostUsercentricsCMP, which stores
 * the TCF string, schedules the delayed native onCreate once, and releases the active flag. mlock
 * guards the active flag, TCF string and consent map, which the public getters read while the
 * asynchronous callbacks write them.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.usercentrics.sdk.GeolocationRuleset;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsConsentUserResponse;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.UsercentricsReadyStatus;
import com.usercentrics.sdk.UsercentricsSDK;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.UsercentricsUserInteraction;
import com.usercentrics.sdk.errors.UsercentricsError;
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;
import com.usercentrics.sdk.services.tcf.interfaces.TCFData;
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import unnamed.BundleHelper;

public class CDUsercentricsCMP
{
	private static final String TAG = "CDUsercentricsCMP";
    private static final boolean DEBUG = false;
    private static final String ANALYTIC_EVENT_ERROR = "Error";
    private static final String ANALYTIC_EVENT_LOG = "Log";
    private static final String ANALYTIC_EVENT_CONSENT_COLLECTED = "Consent Collected";
    private static final String ANALYTIC_EVENT_CONSENT_REVIEWED = "Consent Reviewed";

	/**
	 * Set by the first LaunchCMPStage call that gets past the stage and re-entry checks and never
	 * reset, so later calls skip SDK initialization.
	 */
	private Boolean m_bIsInitialized = false;
	/**
	 * True from a claimed LaunchCMPStage call until PostUsercentricsCMP releases it; a launch
	 * attempted while it is true is rejected and reported. Read and written under mlock.
	 */
	private Boolean m_IsActive = false;
	private Boolean m_bError = false;
	/**
	 * Controller ID handed to stage 1, compared in onStage1Ready with the SDK's current ID to
	 * choose restore, clear or neither.
	 */
	private String m_controllerIDInput = null;
	/**
	 * Controller ID as reported by the SDK, refreshed on every stage-1 ready check and on
	 * collected consent; GetString(0) returns it.
	 */
	private String m_controllerIDOutput = null;
	/**
	 * Null while a launch is in progress, "Error" after a failed or disabled post, otherwise the
	 * fetched TCF string (empty if reflection fails); IsConsentManagementUIActive treats null as
	 * still active.
	 */
	private String m_TCFString = null;
	private String m_countryCode = null;
	/**
	 * Tri-state: 0 until a geolocation ruleset has been read, 1 when a banner is required at the
	 * location, 2 when it is not.
	 */
	private int m_optBannerRequiredAtLocation = 0;
	/**
	 * Template ID to consent status, rebuilt from scratch by each FinalizeConsents call; if two
	 * consents share a template ID the later one wins.
	 */
	private HashMap<String, Boolean> m_ConsentMap = new HashMap<String, Boolean>();
	/**
	 * Makes sure CDAndroidNativeCalls.onCreateDelayed is scheduled at most once over all posts.
	 */
	private Boolean m_bDidDelayedOnCreate = false;
    private Activity mActivity;
    private final Object mlock = new Object();
	
    /**
     * Keys accepted by GetString; any other key yields "".
     */
    private final int StringIndex_ControllerID = 0;
    private final int StringIndex_TCFString = 1;
    private final int StringIndex_CountryCode = 2;

    /**
     * Must run before LaunchCMPStage, because later steps call runOnUiThread on the Activity
     * stored here.
     */
    public void onCreate(final Activity activity)
    {
        mActivity = activity;

        Usercentrics.isReady(this::onGeolocationReady, this::onInitError);
    }
    
    /**
     * SDK callbacks are Kotlin functions returning Unit, so each handler here returns
     * Unit.INSTANCE.
     */
    private Unit onInitError(UsercentricsError error)
    {
		Log.i(TAG, "UsercentricsIsReady onCreateonFailure: " + error.toString());
		SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "Init: " + error.toString());
		return Unit.INSTANCE;
    }

    /**
     * Packs the pair as alternating key/value entries, e.g. ("Log", "LaunchStage2") becomes
     * [EventAction, Log, EventInfo, LaunchStage2], then hands the bundle to the native side.
     */
    private void SendAnalyticEvent(String eventTaken, String eventInfo)
    {
        Bundle analyticBundle = BundleHelper.createBundle("event", "UsercentricsCMP");
        final String[] properties = new String[]{"EventAction", eventTaken, "EventInfo", eventInfo};
        analyticBundle.putStringArray("properties", properties);
        CDAndroidNativeCalls.deliverBundle(82, analyticBundle);
    }

    private Unit onGeolocationReady(final UsercentricsReadyStatus status)
    {
        // component4 is the Kotlin data-class accessor for the status's fourth property, which the
        // code takes to be the location; a null location leaves the country code null.
        final UsercentricsLocation location = status.component4();
        if (location != null)
        {
            m_countryCode = location.getCountryCode();
        }

        boolean bannerRequired = false;

        final GeolocationRuleset geolocationRuleset = status.getGeolocationRuleset();
        if (geolocationRuleset != null)
        {
            try
            {
                // bannerRequiredAtLocation is read by reflection; if the lookup or access throws,
                // bannerRequired stays false.
                final Field field_bannerRequiredAtLocation = GeolocationRuleset.class
                        .getDeclaredField("bannerRequiredAtLocation");
                if (field_bannerRequiredAtLocation == null)
                {
                    Log.i(TAG, "Error getting GeolocationRuleset. field bannerRequiredAtLocation does not exist");
                }
                else
                {
                    field_bannerRequiredAtLocation.setAccessible(true);
                    bannerRequired = (Boolean) field_bannerRequiredAtLocation.get(geolocationRuleset);
                }
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
                Log.i(TAG, "Error: geolocationRuleset FAIL");
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                Log.i(TAG, "Error: geolocationRuleset FAIL");
            }

            // Reached whenever a ruleset exists, even after a reflection failure, so such a
            // failure records 2 (not required) instead of leaving 0.
            m_optBannerRequiredAtLocation = bannerRequired ? 1 : 2;
        }
        return Unit.INSTANCE;
    }

    /**
     * The restore and clear handlers re-enter the stage-1 check with bJustChecking true, so the
     * session comparison is skipped and no second restore or clear can start; success and failure
     * both continue to the banner decision.
     */
    private Unit onRestoreSessionReady(final UsercentricsReadyStatus status)
    {
        SendAnalyticEvent(ANALYTIC_EVENT_LOG, "RestoreUserSession Success");
        LaunchStage1IfNeeded(true);
        return Unit.INSTANCE;
    }

    private Unit onRestoreSessionError(final UsercentricsError error)
    {
        error.printStackTrace();
        // Drops the ID that could not be restored.
        m_controllerIDInput = null;
        SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "RestoreUserSession: " + error.getMessage());
        LaunchStage1IfNeeded(true);
        return Unit.INSTANCE;
    }

    private Unit onClearSessionReady(final UsercentricsReadyStatus status)
    {
        SendAnalyticEvent(ANALYTIC_EVENT_LOG, "ClearUserSession Success");
        LaunchStage1IfNeeded(true);
        return Unit.INSTANCE;
    }

    private Unit onClearSessionError(final UsercentricsError error)
    {
        error.printStackTrace();
        SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "ClearUserSession: " + error.getMessage());
        LaunchStage1IfNeeded(true);
        return Unit.INSTANCE;
    }

    private void RestoreUserSession(final String controllerID)
    {
        SendAnalyticEvent(ANALYTIC_EVENT_LOG, "RestoreUserSession Attempt");
        Usercentrics.getInstance().restoreUserSession(controllerID, this::onRestoreSessionReady, this::onRestoreSessionError);
    }

    private void ClearUserSession()
    {
        SendAnalyticEvent(ANALYTIC_EVENT_LOG, "ClearUserSession Attempt");
        Usercentrics.getInstance().clearUserSession(this::onClearSessionReady, this::onClearSessionError);
    }

    /**
     * Stage 2 always shows the second layer once the SDK reports ready; there is no
     * shouldCollectConsent check as in stage 1.
     */
    private Unit onStage2Ready(UsercentricsReadyStatus usercentricsReadyStatus)
    {
        SendAnalyticEvent(ANALYTIC_EVENT_LOG, "LaunchStage2");
        LaunchStageInternal(2);
        return Unit.INSTANCE;
    }

    /**
     * A failure still goes through PostUsercentricsCMP(false), which stores "Error" as the TCF
     * string and releases the active flag.
     */
    private Unit onStage2Error(final UsercentricsError error)
    {
        Log.i(TAG, "UsercentricsIsReady onFailure: " + error.toString());
        SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "Error: LaunchStage2 Failed to Launch");
        PostUsercentricsCMP(false);
        m_bError = true;
        return Unit.INSTANCE;
    }

    private Unit onStage1Error(final UsercentricsError error)
    {
        Log.i(TAG, "UsercentricsIsReady onFailure: " + error.toString());
        SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "Error: LaunchStage1 Failed to Launch");
        PostUsercentricsCMP(false);
        m_bError = true;
        return Unit.INSTANCE;
    }

    /**
     * With true it only requests TCF data, so m_TCFString stays null, and the UI still counts as
     * active, until onTcfDataFetched stores it. With false it stores "Error" at once. On the first
     * post the active flag is cleared only after the delayed native onCreate has run on the UI
     * thread; on later posts it is cleared immediately.
     */
    private void PostUsercentricsCMP(Boolean bLaunched)
    {
        if (bLaunched == true)
        {
            final UsercentricsSDK usercentricsSDK = Usercentrics.getInstance();
            if (usercentricsSDK != null)
            {
                usercentricsSDK.getTCFData(this::onTcfDataFetched);
            }
        }
        else
        {
            synchronized (mlock)
            {
                m_TCFString = "Error";
            }
            SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "TCF: Error getting TCF String (3)");
        }

        Log.i(TAG, "PostUsercentricsCMP: PRE call SDks::onCreateDelayed");
        if (m_bDidDelayedOnCreate == true)
        {
            Log.i(TAG, "PostUsercentricsCMP: SDks::onCreateDelayed already called");
            synchronized (mlock)
            {
                m_IsActive = false;
            }

        }
        else
        {
            m_bDidDelayedOnCreate = true;
            final Activity fActivity = mActivity;

            fActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.i(TAG, "PostUsercentricsCMP: PRE call SDks::onCreateDelayed From Usercentricc in runOnUiThread");
                    CDAndroidNativeCalls.onCreateDelayed(fActivity, null);
                    Log.i(TAG, "PostUsercentricsCMP: Post call SDks::onCreateDelayed From Usercentricc in runOnUiThread");

                    synchronized (mlock)
                    {
                        m_IsActive = false;
                    }
               }
           });
        }
    }

    /**
     * Pulls the private tcString field by reflection; if the lookup fails it stores "", which is
     * non-null, so IsConsentManagementUIActive stops reporting active once the launch flag is
     * clear.
     */
    private Unit onTcfDataFetched(final TCFData tcfData)
    {
        String tcfString = "";
        try
        {
            final Field field_tcString = TCFData.class.getDeclaredField("tcString");
            if (field_tcString == null)
            {
                Log.i(TAG, "Error getting TCF String. field tcString does not exist");
                SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "TCF: field tcString does not exist");
            }
            else
            {
                field_tcString.setAccessible(true);
                tcfString = (String) field_tcString.get(tcfData);
            }
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
            Log.i(TAG, "Error getting TCF String");
            SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "TCF: Error getting TCF String (1)");
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            Log.i(TAG, "Error getting TCF String");
            SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "TCF: Error getting TCF String (2)");
        }

        synchronized (mlock)
        {
            m_TCFString = tcfString;
        }

        Log.i(TAG, "TCF Java: Length: " + tcfString.length());
        Log.i(TAG, "TCF Java: BEFORE " + "\n\n");
        Log.i(TAG, "Java TCF: " + tcfString);
        Log.i(TAG, "TCF Java: AFTER");

        return Unit.INSTANCE;
    }

    /**
     * The banner has to be created and shown on the UI thread, so the launcher is posted there.
     */
    private void LaunchStageInternal(final int stage)
    {
        final Activity fActivity = mActivity;
        fActivity.runOnUiThread(new BannerLayerLauncher(this, fActivity, stage));
    }
    
    /**
     * Logs the stored location result, then waits for SDK readiness before deciding; bJustChecking
     * false allows a session restore or clear, true goes straight to the banner decision.
     */
    private void LaunchStage1IfNeeded(Boolean bJustChecking)
    {
        if (m_optBannerRequiredAtLocation == 1)
        {
            SendAnalyticEvent(ANALYTIC_EVENT_LOG, "Init: Banner Required At Location");
        }
        else
        {
            SendAnalyticEvent(ANALYTIC_EVENT_LOG, "Init: Banner NOT Required At Location");
        }
        Usercentrics.isReady(status -> onStage1Ready(bJustChecking, status), this::onStage1Error);
    }

	/**
	 * Decision trace with bJustChecking false: input "A" and SDK "B" restores A; input null or ""
	 * clears the session; input "A" and SDK "A", or input "A" and SDK empty, does neither and
	 * falls through to the banner decision.
	 */
	private Unit onStage1Ready(Boolean bJustChecking, UsercentricsReadyStatus status) 
	{
        m_controllerIDOutput = Usercentrics.getInstance().getControllerId();

       SendAnalyticEvent(ANALYTIC_EVENT_LOG, "LaunchStage1IfNeeded");

        Boolean bRestoreSession = false;
        Boolean bClearSession = false;

        if (bJustChecking == false)
        {
            bClearSession = m_controllerIDInput == null || m_controllerIDInput.isEmpty();
            bRestoreSession = m_controllerIDInput != null && !m_controllerIDInput.isEmpty() && m_controllerIDOutput != null && !m_controllerIDOutput.isEmpty() && !m_controllerIDInput.equals(m_controllerIDOutput);
        }
        if (bRestoreSession == true)
        {
            RestoreUserSession(m_controllerIDInput);
        }
        else if (bClearSession == true)
        {
            ClearUserSession();
        }
        else
        {
            // When the SDK says consent must be collected, the first layer is shown; otherwise the
            // existing consents are finalized directly as stage 1.
            Boolean bLaunch = status.getShouldCollectConsent();
            if (bLaunch)
            {
                SendAnalyticEvent(ANALYTIC_EVENT_LOG, "LaunchStage1IfNeeded: Launch IS needed");
                LaunchStageInternal(1);
            }
            else
            {
                SendAnalyticEvent(ANALYTIC_EVENT_LOG, "LaunchStage1IfNeeded: Launch NOT needed");
                FinalizeConsents(1, status.getConsents());
            }
        }
		return Unit.INSTANCE;
	}

    /**
     * Replaces the consent map with the given list under the lock, then posts success. The TCF
     * fetch and the active-flag release start from here.
     */
    private void FinalizeConsents(int stage, List<UsercentricsServiceConsent> consents)
    {
		Log.i(TAG, "FinalizeConsents TOP: " + stage);

		synchronized (mlock)
		{
			// Cleared first so consents absent from this response read as false afterwards.
			m_ConsentMap.clear();

			final int length = consents.size();
			for (int i = 0; i < length; i++)
			{
				final String dataProcessor = consents.get(i).getDataProcessor();
				final String templateId = consents.get(i).getTemplateId();
			    final String version = consents.get(i).getVersion();
				final Boolean bConsented = consents.get(i).getStatus();
				final Boolean bEssential = consents.get(i).isEssential();
				
				m_ConsentMap.put(templateId, bConsented);

				Log.i(TAG, "   FinalizeConsents Data for Consent Service # " + i);
				Log.i(TAG, "       FinalizeConsents dataProcessor: " + dataProcessor);
				Log.i(TAG, "   " + "\t" + "   FinalizeConsents templateId:    " + templateId);
				Log.i(TAG, "   " + "\t" + "   FinalizeConsents version:       " + version);
				Log.i(TAG, "   " + "\t" + "   FinalizeConsents status:        " + bConsented);
				Log.i(TAG, "   " + "\t" + "   FinalizeConsents isEssential:   " + bEssential);
			}
		}

        PostUsercentricsCMP(true);
    }

    /**
     * Public entry point for stage 1 or 2. ruleSetID is used only on the very first call, when the
     * SDK is initialized.
     */
    public void LaunchCMPStage(int stage, String ruleSetID, String controllerID)
    {
        if (stage == 1)
        {
            // Stored before the stage is validated and before the re-entry check, so even a
            // rejected stage-1 call replaces the input ID.
            m_controllerIDInput = controllerID;
        }

		// An invalid stage returns before the active flag is claimed, so it leaves no state to
		// release.
		if (stage < 1 || stage > 2)
		{
			Log.e(TAG, "CDUsercentricsCMP LaunchCMPStage() invalid stage: " + stage);
			return;
		}

        synchronized (mlock)
        {
             if (m_IsActive)
            {
                Log.e(TAG, "CDUsercentricsCMP LaunchCMPStage() CMP is already active, stage: " + stage);
                SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "Error: Attempt to ReEnter CMP");
                return;
            }
            // Claimed under the lock so two concurrent callers cannot both pass. Resetting the TCF
            // string makes IsConsentManagementUIActive report true until this launch stores a new
            // one.
            m_IsActive = true;
            m_TCFString = null;
        }

		if (m_bIsInitialized == false)
		{
            if (stage == 2) // You can't launch the 2nd stage before the 1st stage.
            {
                SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "Error: Calling LaunchStage2 before LaunchStage1");
                synchronized (mlock)
                {
                    m_IsActive = false;
                }
                return;
            }

			// Set before the thread starts, so a later call takes the else branch even if
			// initialization is still running.
			m_bIsInitialized = true;
 
           (new Thread(new Runnable()
           {      
              @Override
              public void run() 
              {
                  // Initialization runs off the calling thread, and the stage-1 check follows in
                  // the same thread after initialize returns.
                  UsercentricsOptions usercentricsOptions = new UsercentricsOptions();
                  usercentricsOptions.setLoggerLevel(UsercentricsLoggerLevel.DEBUG);
                  usercentricsOptions.setRuleSetId(ruleSetID);
                  usercentricsOptions.setConsentMediation(false);

                  Usercentrics.initialize(mActivity, usercentricsOptions);

                  LaunchStage1IfNeeded(false);
              }
           })).start();
		}
		else
		{
            if (stage == 1)
            {
			    LaunchStage1IfNeeded(false);
            }
            else
            {
                LaunchStage2();
            }
		}
	}

    private void LaunchStage2()
    {
        Usercentrics.isReady(this::onStage2Ready, this::onStage2Error);
    }

	/**
	 * Each stored value is turned from null into "", so callers never get null; for example,
	 * GetString(1) before any launch returns "".
	 */
	public String GetString(int keyInt) 
	{
		String ret = "";
		if (keyInt == StringIndex_ControllerID)
		{
			ret = m_controllerIDOutput;
			if (ret == null) ret = "";
		}
		else if (keyInt == StringIndex_TCFString)
		{
			ret = m_TCFString;
			if (ret == null) ret = "";
		}
		else if (keyInt == StringIndex_CountryCode)
		{
			ret = m_countryCode;
			if (ret == null) ret = "";
		}
		
		return ret;
	}

	/**
	 * A template ID that is not in the map, including every ID before the first FinalizeConsents,
	 * yields false.
	 */
	public boolean GetConsentStatusForDataProcessingService(String templateId)
	{
		boolean ret = false;
		
		synchronized (mlock)
		{
			if (m_ConsentMap.containsKey(templateId) == false)
			{
				return ret;
			}
			
			ret = m_ConsentMap.get(templateId);
		}

		return ret;
	}

	/**
	 * True only for state 1. Both 0 (not yet known) and 2 give false;
	 * OptConsentManagementRequiredAtLocation tells them apart.
	 */
	public boolean IsConsentManagementRequiredAtLocation()
	{
		boolean ret = false;

		if (m_optBannerRequiredAtLocation == 1)
		{
			ret = true;
		}

		return ret;
	}

	public int OptConsentManagementRequiredAtLocation()
	{
		return m_optBannerRequiredAtLocation;
	}

	/**
	 * Also true before any launch, since the TCF string starts as null.
	 */
	public boolean IsConsentManagementUIActive()
	{
		boolean ret = false;

		synchronized (mlock)
		{
			ret = m_IsActive || (m_TCFString == null);
		}

		return ret;
	}

    /**
     * Path for running without the consent UI: claims the active flag so no launch can start until
     * the delayed onCreate has run, then posts failure, which stores "Error" as the TCF string.
     */
    public void PostUsercentricsCMPDisabled()
    {
        synchronized (mlock)
        {
			m_IsActive = true;
		}
        PostUsercentricsCMP(false);
    }

    /**
     * Shows one banner layer for a stage.
     */
    static class BannerLayerLauncher implements Runnable
    {
        final CDUsercentricsCMP outer;
        final int stage;
        final Activity fActivity;

        public BannerLayerLauncher(final CDUsercentricsCMP outer, final Activity fActivity, final int stage)
		{
			this.outer = outer;
			this.fActivity = fActivity;
			this.stage = stage;
		}

        /**
         * Records the controller ID from the response, reports it as collected consent only when
         * it is non-empty, and finalizes with the response's consents.
         */
        Unit onConsentCollected(int stage, final UsercentricsConsentUserResponse response)
        {
            outer.m_controllerIDOutput = response.getControllerId();
            if (outer.m_controllerIDOutput != null && !outer.m_controllerIDOutput.isEmpty())
            {
                outer.SendAnalyticEvent(ANALYTIC_EVENT_CONSENT_COLLECTED, outer.m_controllerIDOutput);
            }
            outer.FinalizeConsents(stage, response.getConsents());
		 	return Unit.INSTANCE;
        }

        /**
         * Reports whether the user interacted with the banner, then finalizes with the response's
         * consents; unlike onConsentCollected it leaves m_controllerIDOutput unchanged.
         */
        Unit onInteractionResponse(int stage, UsercentricsConsentUserResponse response)
		{
			UsercentricsUserInteraction userInteraction = response.getUserInteraction();
			Log.i(TAG, "userInteraction = " + userInteraction);
			if (userInteraction == UsercentricsUserInteraction.NO_INTERACTION)
			{
	 			Log.i(TAG, "userInteraction = NO_INTERACTION");
			    outer.SendAnalyticEvent(ANALYTIC_EVENT_CONSENT_REVIEWED, "No Interaction");
			}
			else
			{
				outer.SendAnalyticEvent(ANALYTIC_EVENT_CONSENT_REVIEWED, "Interaction");
			}
			outer.FinalizeConsents(stage, response.getConsents());
			return Unit.INSTANCE;
		}

		@Override
		public void run()
		{
			// A new banner is built for each launch. LaunchStageInternal is called only with 1 or
			// 2 in this class, so the default branch only logs.
			final UsercentricsBanner usercentricsBanner = new UsercentricsBanner(fActivity, null);
			switch (stage)
			{
				case 1:
					usercentricsBanner.showFirstLayer(new ConsentResponseHandler(this, stage, 0));
					break;
				case 2:
					usercentricsBanner.showSecondLayer(new ConsentResponseHandler(this, stage, 1));
					break;
				default:
					Log.e(TAG, "LaunchUsercentricsStage1 invalid stage: " + stage);
			}
		}
    }
}
