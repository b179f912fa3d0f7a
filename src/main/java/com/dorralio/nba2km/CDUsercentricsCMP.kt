/*
 * Runs a two-stage consent flow on Android on top of the Usercentrics SDK. Stage 1 initialises the
 * SDK on first use and may clear or restore a stored session, depending on the controller ID
 * passed in. It then shows the first consent layer only when the ready status asks for it. Stage 2
 * always shows the second layer. A successful stage ends in FinalizeConsents, which rebuilds the
 * consent map, and then PostUsercentricsCMP, which requests the TC string and releases the
 * m_IsActive guard that rejects re-entry; failures go straight to PostUsercentricsCMP(false).
 * onCreate must run before any stage, and results are read back through the getters and GetString.
 */
package com.dorralio.nba2km

import components.SdkComponentProvider
import consentapi.CallbackHandler
import consentapi.ClearSessionCoroutine
import consentapi.ConsentResult
import consentapi.RestoreSessionAction
import consentapi.SessionCallbackAction
import consentapi.UiCallbackAction
import consentapi.UserInteraction
import consentapi.UsercentricsManagerImpl
import consentapi.UsercentricsSdkInit
import layers.LayerType
import layerui.CmpLayerLauncher
import sdkentry.UsercentricsLocator
import sdkinit.SdkInitTask
import sdkmodels.LogLevel
import sdkmodels.RegulationVariant
import sdkstate.StateValue
import services.ServiceTask
import sessions.RestoreSessionTask
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.usercentrics.sdk.GeolocationRuleset
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.errors.NotReadyException
import com.usercentrics.sdk.errors.RestoreUserSessionDisabledException
import com.usercentrics.sdk.errors.RestoreUserSessionNotSupportedException
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

class CDUsercentricsCMP
{
	// Set to true by launchStage1Failure and launchStage2Failure.
	private var m_bError : Boolean = false

	private val TAG = "CDUsercentricsCMP"
	private val DEBUG = false

	// Assigned only in onCreate. The init thread, LaunchStageInternal and PostUsercentricsCMP all
	// read it, so calling LaunchCMPStage before onCreate throws
	// UninitializedPropertyAccessException.
	private lateinit var mActivity : Activity

	// Set by the first accepted stage 1 request, so the SDK init thread starts once; later stage 1
	// requests go straight to LaunchStage1IfNeeded.
	private var m_bIsInitialized : Boolean = false
    private var m_IsActive : Boolean = false // true while a CMP stage is running
	// Guards m_IsActive, m_TCFString and m_ConsentMap, which are written from SDK callbacks and
	// the UI thread and read by the public getters.
	private val mlock = Object()

	// controller ID passed in for stage 1
	private var m_controllerIDInput : String? = null
    // Set from the SDK's getControllerId in launchStage1Ready, then overwritten by the result in
    // consentCollected; GetString(0) returns it, or "" when null.
    var m_controllerIDOutput : String? = null
    // Null means a stage has started and no TC string has arrived yet, which keeps
    // IsConsentManagementUIActive true. It holds "Error" after a failed end step, and otherwise
    // the value read by tcfDataListener, which may be "".
    private var m_TCFString : String? = null


	private var m_countryCode : String? = null
	// Written only by onCreateReady, and only when status.c is non-null; otherwise it stays 0,
	// which both public getters treat as not required.
	private var m_optBannerRequiredAtLocation : Int = 0 // 0 = not set, 1 = required at location, 2= not required at location

	// templateId -> consent status
	private var m_ConsentMap = HashMap<String, Boolean>()

	private var m_bDidDelayedOnCreate : Boolean = false // set once SDKs::onCreateDelayed has been scheduled

	// indices into strings
	private val StringIndex_ControllerID : Int = 0
	// These values are the bundleIndex that GetString accepts; any other index gives an empty
	// string.
	private val StringIndex_TCFString    : Int = 1
	private val StringIndex_CountryCode  : Int = 2

	// These categories go into the bundle's "Analytic EventAction" entry in SendAnalyticEvent.
	private val ANALYTIC_EVENT_LOG = "Log"
	private val ANALYTIC_EVENT_ERROR = "Error"
	private val ANALYTIC_EVENT_CONSENT_COLLECTED = "Consent Collected"
	private val ANALYTIC_EVENT_CONSENT_REVIEWED = "Consent Reviewed"

	// Called through CallbackHandler once ClearSessionCoroutine succeeds. Passing true makes
	// launchStage1Ready skip both the restore and the clear branch and go to the launch decision,
	// so the clear cannot repeat.
	private fun clearSessionReady(status : UsercentricsReadyStatus) {

		SendAnalyticEvent(ANALYTIC_EVENT_LOG, "ClearUserSession Success")

		LaunchStage1IfNeeded(true)
	}

	// A failed clear still relaunches with true, so the stage continues with the old session and
	// still reaches an end step that releases m_IsActive.
	private fun clearSessionFailure(error : UsercentricsError) {

		error.printStackTrace()

		SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "ClearUserSession: " + error.message )

		LaunchStage1IfNeeded(true)
	}

	// reads the TC string out of TCFData through reflection
    private val tcfDataListener : (TCFData) -> Unit = {
                tcfData ->

		var tcfString : String = ""

		try {
			// Reads the private field "g" by reflection. On any failure tcfString stays "", so
			// m_TCFString becomes an empty string rather than null and the UI stops reporting
			// active.
			val field = TCFData::class.java.getDeclaredField("g")
			if (field == null) {
                Log.i(TAG, "Error getting TCF String. field tcString does not exist")
                SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "TCF: field tcString does not exist")
            } else {
                field.setAccessible(true)
                tcfString = field.get(tcfData) as String
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
            Log.i(TAG, "Error getting TCF String")
            SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "TCF: Error getting TCF String (1)")
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            Log.i(TAG, "Error getting TCF String")
			SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "TCF: Error getting TCF String (2)")
		}
		synchronized(mlock)
		{
			// PostUsercentricsCMP can clear m_IsActive before this listener runs, so on the
			// success path this write is what finally lets IsConsentManagementUIActive return
			// false.
			m_TCFString = tcfString
		}

        Log.i(TAG, "TCF Java: Length: " + tcfString.length)

        Log.i(TAG, "TCF Java: BEFORE \n\n")
        Log.i(TAG, "Java TCF: " + tcfString)
        Log.i(TAG, "TCF Java: AFTER")
    }

    // Reached through failureAction from RestoreUserSession, for a disabled feature, an
    // unsupported variant, a not-ready SDK or a failed service task. Relaunching with true stops
    // another restore from being tried.
    private fun restoreSessionFailure(error : UsercentricsError) {
        error.printStackTrace()

		m_controllerIDInput = null // so we just launch layer from the start

        SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "RestoreUserSession: " + error.message )

		LaunchStage1IfNeeded(true)
	}

	// Also reached directly when the requested controller ID is already the current one.
	private fun restoreSessionReady(status : UsercentricsReadyStatus) {
		SendAnalyticEvent(ANALYTIC_EVENT_LOG, "RestoreUserSession Success")
		LaunchStage1IfNeeded(true)
	}

	// Only caches location data for the getters and starts no stage. When status.c is present, a
	// read value of true gives 1. A value of false, or any reflection failure that leaves
	// bannerRequiredAtLocation at its default, gives 2.
	private fun onCreateReady(status : UsercentricsReadyStatus) {
		if (status.d != null) { // store country code
			m_countryCode = status.d!!.a
		}

		if (status.c != null) {
			val geolocationRuleset = status.c

			var bannerRequiredAtLocation: Boolean = false // default

			if (geolocationRuleset != null) {
				try {
					val field = GeolocationRuleset::class.java.getDeclaredField("b")
					if (field == null) {
						Log.i(TAG, "Error getting GeolocationRuleset. field bannerRequiredAtLocation does not exist")
					} else {
						field.setAccessible(true)
						bannerRequiredAtLocation = field.get(geolocationRuleset) as Boolean
					}
				} catch (e: NoSuchFieldException) {
					e.printStackTrace()
					Log.i(TAG, "Error: geolocationRuleset FAIL")
				} catch (e: IllegalAccessException) {
					e.printStackTrace()
					Log.i(TAG, "Error: geolocationRuleset FAIL")
				}
			}
			m_optBannerRequiredAtLocation = if (bannerRequiredAtLocation) 1 else 2
		}
	}

	// Only reports the error, so m_optBannerRequiredAtLocation stays 0 and GetString(2) returns
	// "".
	private fun onCreateFailure(error : UsercentricsError) {
		Log.i(TAG, "UsercentricsIsReady onCreateonFailure: " + error.toString())

		SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "Init: " + error.toString() )
	}

    // Runs on the UI thread through LaunchStageInternal. Stage 1 loads the layer with a null type
    // and wires the result to consentCollected. Stage 2 loads SECOND_LAYER and wires it to
    // consentReviewed. Each stage passes its own last argument, 0 or 1, to UiCallbackAction.
    private fun launchAndCloseLayerCallback(stage : Int) {
        val layerLauncher = CmpLayerLauncher(mActivity)

        if (stage == 1)
        {
            layerLauncher.resultCallback = { consentResult : ConsentResult -> consentCollected(stage, consentResult) }
            val usercentricsAPI = UsercentricsLocator.getInstance()
            usercentricsAPI.loadLayer(null, UiCallbackAction(layerLauncher, usercentricsAPI, 0))
        }
        else if (stage == 2)
        {
            layerLauncher.resultCallback = { consentResult : ConsentResult -> consentReviewed(stage, consentResult) }
            val usercentricsAPI = UsercentricsLocator.getInstance()
            usercentricsAPI.loadLayer(LayerType.SECOND_LAYER, UiCallbackAction(layerLauncher, usercentricsAPI, 1))
        }
        else
        {
            Log.e(TAG, "LaunchUsercentricsStage1 invalid stage: " + stage)
        }
    }

	// The map is cleared and rebuilt under the lock, so readers never see a mix of old and new
	// consents. For example, a list with two entries sharing one templateId keeps the later
	// status, and an empty list leaves every lookup false. The stage number is only logged.
	private fun FinalizeConsents(stage : Int, listUsercentricsServiceConsent : List<UsercentricsServiceConsent>) {

		Log.i(TAG, "FinalizeConsents TOP: " + stage)

		synchronized(mlock) {
			m_ConsentMap.clear()

			// consent map
			for (i in 0 until listUsercentricsServiceConsent.size) {
				val dataProcessor = listUsercentricsServiceConsent[i].e
				val templateId = listUsercentricsServiceConsent[i].a
				val version = listUsercentricsServiceConsent[i].f
				val status = listUsercentricsServiceConsent[i].b
				val isEssential = listUsercentricsServiceConsent[i].g

				m_ConsentMap[templateId] = status

				Log.i(TAG, "   FinalizeConsents Data for Consent Service # " + i)
				Log.i(TAG, "       FinalizeConsents dataProcessor: " + dataProcessor)
				Log.i(TAG, "   \t   FinalizeConsents templateId:    " + templateId)
				Log.i(TAG, "   \t   FinalizeConsents version:       " + version)
				Log.i(TAG, "   \t   FinalizeConsents status:        " + status)
				Log.i(TAG, "   \t   FinalizeConsents isEssential:   " + isEssential)
			}
		}

		PostUsercentricsCMP(true)
	}

	// The controller ID is replaced even when the result's ID is null or empty; only a non-empty
	// ID is reported.
	private fun consentCollected ( stage : Int, consentResult: ConsentResult)
	{
		m_controllerIDOutput = consentResult.controllerId

		if (m_controllerIDOutput != null && !m_controllerIDOutput!!.isEmpty()) {
			SendAnalyticEvent(ANALYTIC_EVENT_CONSENT_COLLECTED, m_controllerIDOutput!!)
		}

		FinalizeConsents ( stage, consentResult.consents)
	}

	// Unlike stage 1, the review leaves m_controllerIDOutput unchanged.
	private fun consentReviewed ( stage: Int, consentResult: ConsentResult)
	{
		val userInteraction = consentResult.userInteraction
		Log.i(TAG, "userInteraction = " + userInteraction)

		if (userInteraction == UserInteraction.NO_INTERACTION) {
			Log.i(TAG, "userInteraction = NO_INTERACTION")
			SendAnalyticEvent(ANALYTIC_EVENT_CONSENT_REVIEWED, "No Interaction")
		} else {
			SendAnalyticEvent(ANALYTIC_EVENT_CONSENT_REVIEWED, "Interaction")
		}

		FinalizeConsents ( stage, consentResult.consents)
	}

	// On success the TC string arrives later through tcfDataListener; on failure it is set to
	// "Error" at once. Only the first end step posts onCreateDelayed to the UI thread and clears
	// m_IsActive after it returns. Every later end step clears m_IsActive immediately.
	private fun PostUsercentricsCMP(bSuccess: Boolean)
	{
		if (bSuccess)
		{
			val usercentricsAPI = UsercentricsLocator.getInstance()

			usercentricsAPI?.getTCFData(tcfDataListener)
		}
		else
		{
			synchronized(mlock)
			{
				m_TCFString = "Error"
			}
			SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "TCF: Error getting TCF String (3)")
		}

		Log.i(TAG, "PostUsercentricsCMP: PRE call SDks::onCreateDelayed")
		if (m_bDidDelayedOnCreate)
		{
			Log.i(TAG, "PostUsercentricsCMP: SDks::onCreateDelayed already called")

			synchronized(mlock)
            {
                m_IsActive = false
            }

			return
		}

		// Set before posting, so an end step that arrives before the Runnable runs takes the
		// early-return branch instead of posting a second onCreateDelayed.
		m_bDidDelayedOnCreate = true

		val fActivity = mActivity
		fActivity.runOnUiThread(
				Runnable
				{
					Log.i(TAG, "PostUsercentricsCMP: PRE call SDks::onCreateDelayed From Usercentricc in runOnUiThread")
					CDAndroidNativeCalls.onCreateDelayed(fActivity,null)
					Log.i(TAG,"PostUsercentricsCMP: Post call SDks::onCreateDelayed From Usercentricc in runOnUiThread")

					synchronized(mlock)
					{
                        m_IsActive = false
					}
				}
		)
	}

    // With bAlreadyHasID false: input "X" and current ID "Y" restore "X"; a null or empty input
    // clears the session; input "X" with current "X", or with an empty current ID, goes to the
    // launch decision. With bAlreadyHasID true, the code always goes to the launch decision.
    private fun launchStage1Ready(bAlreadyHasID: Boolean, status: UsercentricsReadyStatus)
    {
        val usercentricsAPI = UsercentricsLocator.getInstance()

        m_controllerIDOutput = usercentricsAPI.getControllerId()

        SendAnalyticEvent(ANALYTIC_EVENT_LOG, "LaunchStage1IfNeeded")

        val bFirstTime = !bAlreadyHasID && m_controllerIDInput.isNullOrEmpty()

        var bCallRestoreSession = false

		// restore only when an input ID is given and differs from the current one
		if (!bAlreadyHasID && m_controllerIDInput != null && !m_controllerIDInput.isNullOrEmpty() && !m_controllerIDOutput.isNullOrEmpty()) {
			if ( m_controllerIDOutput != m_controllerIDInput)
			{
				bCallRestoreSession = true
			}
		}

		if (bCallRestoreSession)
		{
			RestoreUserSession (m_controllerIDInput!!)
		}
		else if (bFirstTime)
		{
			ClearUserSession()
		}
		else {

			// When status.a is false, no UI is shown and the consents from status.b are finalized
			// directly.
			if (status.a) {
				SendAnalyticEvent(ANALYTIC_EVENT_LOG, "LaunchStage1IfNeeded: Launch IS needed")

				LaunchStageInternal(1)
			} else {
				SendAnalyticEvent(ANALYTIC_EVENT_LOG, "LaunchStage1IfNeeded: Launch NOT needed")

				FinalizeConsents(1, status.b)
			}
		}
    }

    // The end step with false stores "Error" as the TC string and still releases m_IsActive, so a
    // later stage can be attempted.
    private fun launchStage1Failure(error: UsercentricsError)
    {
        Log.i(TAG, "UsercentricsIsReady onFailure: " + error.toString())

        SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "Error: LaunchStage1 Failed to Launch" )

        PostUsercentricsCMP( false )

        m_bError = true
    }

    // There is no launch-needed check here, so the second layer is shown on every accepted stage 2
    // request.
    private fun launchStage2Ready(status: UsercentricsReadyStatus)
    {
        SendAnalyticEvent(ANALYTIC_EVENT_LOG, "LaunchStage2" )

        LaunchStageInternal(2)
    }

    private fun launchStage2Failure(error: UsercentricsError)
    {
        Log.i(TAG, "UsercentricsIsReady onFailure: " + error.toString())

        SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "Error: LaunchStage2 Failed to Launch" )

        PostUsercentricsCMP( false )

        m_bError = true
    }

    // Posting to the activity's UI thread means the layer is created there whatever thread the
    // ready callback arrived on.
    private fun LaunchStageInternal(stage: Int)
    {
        val activity = mActivity

        activity.runOnUiThread(object : Runnable {
            override fun run() {
                launchAndCloseLayerCallback(stage)
            }
        })
    }

    private fun LaunchStage2()
	{
        UsercentricsLocator.isReady(::launchStage2Ready, ::launchStage2Failure )
	}

	// bAlreadyHasID is false for fresh requests and true when returning from a clear or restore.
	// The lambda captures it because isReady takes a one-argument callback.
	private fun LaunchStage1IfNeeded(bAlreadyHasID: Boolean)
	{
		if (m_optBannerRequiredAtLocation == 1) {
			SendAnalyticEvent(ANALYTIC_EVENT_LOG, "Init: Banner Required At Location" )
		} else {
			SendAnalyticEvent(ANALYTIC_EVENT_LOG, "Init: Banner NOT Required At Location" )
		}

		val lamda_launchStage1Ready : (UsercentricsReadyStatus) -> Unit =
		{
			readyStatus ->
			launchStage1Ready(bAlreadyHasID, readyStatus)
		}

		UsercentricsLocator.isReady(lamda_launchStage1Ready, ::launchStage1Failure)

    }

	// clears the stored consent session, then launches stage 1 again
	private fun ClearUserSession() {
		// Dispatches ClearSessionCoroutine on the manager's dispatcher and attaches
		// clearSessionReady and clearSessionFailure to the task. The cast throws
		// ClassCastException if the located instance is not a UsercentricsManagerImpl.
		SendAnalyticEvent(ANALYTIC_EVENT_LOG, "ClearUserSession Attempt")

		val usercentricsAPI = UsercentricsLocator.getInstance()
		val onSuccess : (UsercentricsReadyStatus) -> Unit = ::clearSessionReady
		val onFailure : (UsercentricsError) -> Unit = ::clearSessionFailure
		val manager = usercentricsAPI as UsercentricsManagerImpl
		val clearTask = manager.core.dispatcher().dispatch(ClearSessionCoroutine(manager, null))
		clearTask.onSuccess(CallbackHandler(2, manager, onSuccess))
		clearTask.onFailure(CallbackHandler(3, manager, onFailure))
	}

	// restores the consent session of controllerID, then launches stage 1 again
    private fun RestoreUserSession(controllerID : String) {

		// The checks run in this order: missing settings or variant gives NotReadyException;
		// restore disabled gives RestoreUserSessionDisabledException; a CCPA variant is not
		// supported; a matching current ID succeeds at once; missing session-manager settings
		// gives NotReadyException. Otherwise a ServiceTask runs on the repository executor. Every
		// outcome reaches restoreSessionReady or restoreSessionFailure.
		SendAnalyticEvent(ANALYTIC_EVENT_LOG, "RestoreUserSession Attempt")

		val usercentricsAPI = UsercentricsLocator.getInstance()
		val onSuccess : (UsercentricsReadyStatus) -> Unit = ::restoreSessionReady
		val onFailure : (UsercentricsError) -> Unit = ::restoreSessionFailure
		val manager = usercentricsAPI as UsercentricsManagerImpl
		val successAction = SessionCallbackAction(manager, onSuccess)
		val failureAction = CallbackHandler(5, manager, onFailure)
		val core = manager.core
		val settingsHolder = core.settingsManager().loadedSettings
		val settings : UsercentricsSettings? = settingsHolder?.settings
		val restoreEnabled : Boolean? = settings?.z
		val variantState = core.variantState
		val variant = (variantState.value as StateValue).activeVariant

		if (restoreEnabled != null && variant != null) {
			if (!restoreEnabled) {
				failureAction.invoke(RestoreUserSessionDisabledException())
				return
			}

			if (variant == RegulationVariant.CCPA) {
				val variantName = variant.name
				val message = "The `restoreUserSession` feature is not supported for " + variantName + "."
				failureAction.invoke(RestoreUserSessionNotSupportedException(message, null))
				return
			}

			if (manager.currentControllerId == controllerID) {
				successAction.invoke()
				return
			}

			val sessionManager = core.sessionManager()
			val currentVariant = (variantState.value as StateValue).activeVariant
			val restoreAction = RestoreSessionAction(manager, controllerID, successAction)
			val currentSettings : UsercentricsSettings? = sessionManager.settingsManager.loadedSettings?.settings
			if (currentSettings == null) {
				failureAction.invoke(NotReadyException())
				return
			}

			val restoreTask = RestoreSessionTask(sessionManager, controllerID, currentSettings, currentVariant, restoreAction, 0)
			val restoreFailure = CallbackHandler(18, sessionManager, failureAction)
			val serviceRepository = (sessionManager.repositoryProvider as SdkComponentProvider).serviceRepository
			serviceRepository.scope.executor.execute(ServiceTask(serviceRepository, controllerID, restoreFailure, restoreTask, 0))
			return
		}

		failureAction.invoke(NotReadyException())
	}

	// Sets the guard itself, without the re-entry check, and runs the failure end step. The host
	// therefore gets "Error" as the TC string and onCreateDelayed once, without any consent UI.
	fun PostUsercentricsCMPDisabled()
	{
		synchronized(mlock)
		{
			m_IsActive = true
		}

		PostUsercentricsCMP(false)
	}

	// Registers for readiness only to capture the country code and banner flag; no stage starts
	// here.
	fun onCreate(activity : Activity)
    {
        mActivity = activity

        UsercentricsLocator.isReady(::onCreateReady,::onCreateFailure)
    }

	// The stage 1 controller ID is stored before the stage is validated. Resetting m_TCFString to
	// null keeps the UI reported as active until this stage produces a new string.
	fun LaunchCMPStage(bundleStage : Int, rulesID : String, bundleControllerID : String?)
	{
		// incoming value is the controller ID for stage 1
		if (bundleStage == 1)
		{
			m_controllerIDInput = bundleControllerID
		}

		// invalid stage
		if (bundleStage !=1 && bundleStage != 2)
		{
			Log.e(TAG, "CDUsercentricsCMP LaunchCMPStage() invalid stage: $bundleStage")

			return
		}

		synchronized(mlock)
		{
			// Only one stage may run at a time. A second call is rejected and reported until
			// PostUsercentricsCMP, or the refusal of a first stage 2 below, clears the flag.
			if (m_IsActive)
			{
				Log.e(TAG, "CDUsercentricsCMP LaunchCMPStage() CMP is already active, stage: $bundleStage")

				SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "Error: Attempt to ReEnter CMP" )
				return;
			}

			m_IsActive = true

			m_TCFString = null
		}

		if (m_bIsInitialized == false)
		{
			// A stage 2 request that comes first only reports an error and releases the guard. The
			// SDK is not initialised and no stage runs.
			if (bundleStage == 2)
			{
				SendAnalyticEvent(ANALYTIC_EVENT_ERROR, "Error: Calling LaunchStage2 before LaunchStage1" )
				synchronized(mlock)
				{
					m_IsActive = false
				}
				return
			}

			m_bIsInitialized = true // prevent re-calling

            // the SDK is initialised on a background thread
            Thread( object:Runnable
            {
                override fun run()
                {
                    val usercentricsInitOptions = UsercentricsOptions("", "", "", 0L, LogLevel.DEBUG, rulesID, false)

                    val context : Context = mActivity
                    val applicationContext = context.applicationContext

                    // initialise directly, or store the initialisation for later
                    if (!UsercentricsSdkInit.isInitializing)
                    {
                        UsercentricsSdkInit.initialize(usercentricsInitOptions, applicationContext)
                    }
                    else
                    {
                        UsercentricsSdkInit.pendingInit = SdkInitTask(3, usercentricsInitOptions, applicationContext)
                    }

				    // Runs on the init thread right after initialisation has started or been
				    // queued; the ready status comes through UsercentricsLocator.isReady.
				    LaunchStage1IfNeeded(false)
                }
            }
            ).start()
        }
		else if (bundleStage == 1)
		{
            LaunchStage1IfNeeded(false)
        }
		else
		{
			LaunchStage2()
		}
	}

	// True while a stage holds the guard, or while m_TCFString is null. Because m_TCFString starts
	// null, this is also true before any stage has run.
	fun IsConsentManagementUIActive() : Boolean
	{
		synchronized(mlock)
		{
			return m_IsActive || m_TCFString == null;
        }
	}

	// Both 0 (not set) and 2 return false.
	fun IsConsentManagementRequiredAtLocation() : Boolean
	{
		return m_optBannerRequiredAtLocation == 1
	}

	fun OptConsentManagementRequiredAtLocation() : Int
	{
		return m_optBannerRequiredAtLocation
	}

	// An unknown templateId, or any lookup before the first FinalizeConsents, gives false.
	fun GetConsentStatusForDataProcessingService(templateId_in : String) : Boolean
	{
		val bStatus : Boolean

		synchronized(mlock)
		{
			bStatus = m_ConsentMap[templateId_in] ?: false
		}

		return bStatus
	}

    fun GetString(bundleIndex : Int) : String
    {
        val strAnswer : String

        when (bundleIndex)
        {
            StringIndex_ControllerID ->
            {
                strAnswer = m_controllerIDOutput ?: ""
            }

            StringIndex_TCFString ->
            {
				strAnswer = m_TCFString ?: ""
            }

            StringIndex_CountryCode ->
            {
                strAnswer = m_countryCode ?: ""
            }

            else ->
            {
                strAnswer = ""
            }
        }

        return strAnswer
    }

    // Every event uses the fixed event name "UsercentricsCMP", with the category and the detail in
    // two separate entries, and the bundle is handed to CDAndroidNativeCalls.deliverBundle with
    // code 82.
    public fun SendAnalyticEvent(strCategory: String, strAction : String)
    {
        val bundle = Bundle()
        bundle.putString("Analytic EventName", "UsercentricsCMP")
        bundle.putString("Analytic EventAction", strCategory)
        bundle.putString("Analytic EventInfo", strAction)

        CDAndroidNativeCalls.deliverBundle( 82, bundle )
    }
}
