/*
 * Bridges native code and the Google Play Age Signals API. Native code drives everything through
 * ageVerificationGlue: the init index starts an asynchronous chain, and the other indices read
 * back the latest status ordinal and age bounds. The chain first requests access using the stored
 * activity. On a SHARED answer it fetches the signals and turns the age range and
 * significant-change status into an EAgeVerificationStatus, stored under the shared static lock.
 * Failed signal fetches may be retried on the main looper after a delay, and every outcome passes
 * through getCDAgeVerificationErrorStatus, which applies any cloud override and sends an analytics
 * event.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsAccessRequest;
import com.google.android.play.agesignals.AgeSignalsAccessResult;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;

import java.util.Date;

import unnamed.BundleHelper;
import unnamed.d9;

/**
 * Each instance keeps its own status, age and ID fields, but all instances share one static lock
 * for status writes and reads.
 */
public class CDAgeVerificationGlue {
    private static final String TAG = "CDAgeVerificationGlue";
    private static final boolean DEBUG = false;
    
    // Age thresholds
    private static final int ADULT_AGE_THRESHOLD = 18;
    /**
     * Compared only against the upper bound, while ADULT_AGE_THRESHOLD is compared against the
     * lower bound; a range such as 5 to 12 counts as a toddler.
     */
    private static final int TODDLER_AGE_THRESHOLD = 13;
    
    // Retry configuration
    private static final int MAX_RETRY_ATTEMPTS = 2;
    /**
     * Wait before each retried request; with MAX_RETRY_ATTEMPTS of 2, a failing check runs at most
     * three times, with at least 1.5 s between attempts.
     */
    private static final long RETRY_DELAY_MS = 1500;

    /* ENUM Status for age verification results */
    public enum EAgeVerificationStatus
    {
        /**
         * Constant order is part of the interface: native code reads the status as ordinal() and
         * cloud overrides pick a constant by index, so index 0 is ADULT_VERIFIED. Inserting or
         * reordering constants changes both meanings.
         */
        ADULT_VERIFIED,
        ADULT_AGE_NOT_REQUIRED,

        ADULT_OS_NOT_SUPPORTED,

        /* child (anyone younger than ADULT_AGE_THRESHOLD) status */
        CHILD_VERIFIED,
        TODDLER_VERIFIED,

        CHILD_AGE_NOT_SHARED,
        CHILD_SUPERVISED_APPROVAL_DENIED,
        CHILD_SUPERVISED_APPROVAL_PENDING,
        CHILD_ERROR_GOOGLE_PLAY_SERVICES,
        CHILD_ERROR_GOOGLE_PLAY_STORE,
        CHILD_ERROR_GOOGLE_SET_AGE,
        CHILD_UNKNOWN_ERROR,

        /**
         * Initial value of the stored status, returned to native code until an asynchronous result
         * replaces it.
         */
        ERROR_CALLED_TOO_EARLY
    };

    /* ENUM used for accessing and setting ints for Age Verification */
    public enum EIntContext
    {
        /**
         * The ordinal of each constant is the integer native code passes to ageVerificationGlue;
         * index 0 starts the check and the others read stored values.
         */
        AGE_VERIFICATION_SYSTEM_INIT,
        AGE_VERIFICATION_STATUS,
        AGE_LOWER,
        AGE_UPPER
    };

    /**
     * Set by onCreate and used for the application context and as the activity of the access
     * request, so it must be set before the init index is used.
     */
    protected Activity      mActivity = null; /* Activity used to launch age verification */

    /* Age Verification Variables */
    private static Object                   mLock = new Object(); /* singular object lock for this native library */
    /**
     * Attempt number of the request in flight: 0 for the first request, then 1 and 2 for retries.
     * It is reported in analytics and read when a signal fetch fails.
     */
    private int                             mCurrentRetryCount = 0;
    private EAgeVerificationStatus          mEAgeVerificationStatus = EAgeVerificationStatus.ERROR_CALLED_TOO_EARLY;
    /**
     * Both bounds stay -1 until a signals result arrives, and also when that result leaves a bound
     * null; native code reads them through AGE_LOWER and AGE_UPPER.
     */
    private int                             mAgeLower = -1;
    private int                             mAgeUpper = -1;
    /**
     * Copied from the signals result's installId; getSupervisorInstallID returns an empty string
     * in place of null.
     */
    private String                          mSupervisorInstallID = "";

    /**
     * Checks for existence of age verification override in Cloud Settings. If it exists, will send an analytics event
     * stating that the user was assigned to the override, and returns it. Otherwise, sends an analytics event
     * with the default status and returns it.
     */
    private EAgeVerificationStatus getCDAgeVerificationErrorStatus(String aApiStatus, EAgeVerificationStatus aDefaultStatus)
    {
        // The key is the fixed prefix plus the API term, such as ..._NETWORK_ERROR. An absent
        // setting yields -1, which falls through to the default status.
        int override = CDAndroidNativeCalls.getCloudSettingInt("AGE_VERIFICATION_GOOGLE_STATUS_OVERRIDE_" + aApiStatus, -1);
        // With 13 constants only 0 to 12 are accepted: 3 selects CHILD_VERIFIED, while 13 or any
        // negative value is ignored.
        if(override >= 0 && override < EAgeVerificationStatus.values().length) {
            EAgeVerificationStatus result = EAgeVerificationStatus.values()[override];
            // The override flag tells analytics that the stored status came from the cloud setting
            // rather than from the API mapping.
            SendAnalyticEvent(result.toString(), aApiStatus, true);
            return result;
        }
        SendAnalyticEvent(aDefaultStatus.toString(), aApiStatus, false);
        return aDefaultStatus;

    }

    /**
     * Sends an analytics event with details about this age verification
     */
    private void SendAnalyticEvent(String aCDResult, String aAPIResult, boolean aIsOverride)
    {
        // Replace age categories with "PERSON"
        aCDResult = aCDResult.replace("ADULT", "PERSON");
        aCDResult = aCDResult.replace("CHILD", "PERSON");
        aCDResult = aCDResult.replace("TODDLER", "PERSON");

        // The API term gets the same scrubbing; setStatusFromAge builds terms starting with
        // ADULT_, CHILD_ or TODDLER_. So CHILD_VERIFIED becomes PERSON_VERIFIED and
        // TODDLER_SIGNIFICANT_CHANGE_APPROVED becomes PERSON_SIGNIFICANT_CHANGE_APPROVED, leaving
        // no age category in the event.
        aAPIResult = aAPIResult.replace("ADULT", "PERSON");
        aAPIResult = aAPIResult.replace("CHILD", "PERSON");
        aAPIResult = aAPIResult.replace("TODDLER", "PERSON");

        Bundle bundle = BundleHelper.createBundle("event", "GoogleAgeVerification");
        // Properties are a flat array of alternating name and value, four pairs in all; the retry
        // count is the attempt that produced this result.
        bundle.putStringArray("properties",
                new String[]{
                        "AgeVerificationCDStatus", aCDResult,
                        "AgeVerificationAPIResult", aAPIResult,
                        "AgeVerificationRetries", String.valueOf(mCurrentRetryCount),
                        "AgeVerificationResultOverride", aIsOverride ? "true" : "false"
                });
        CDAndroidNativeCalls.deliverBundle(82, bundle);
    }
    
    /**
     * Determines if we should retry based on the error code
     * Only retry on transient errors, not permanent configuration issues
     */
    private boolean shouldRetry(int aErrorCode) {
        // Don't retry these permanent errors (INTERNAL_ERROR, SDK_VERSION_OUTDATED, APP_NOT_OWNED)
        return aErrorCode != -100 &&
               aErrorCode != -10 &&
               aErrorCode != -9;
    }
    
    /**
     * Handles all exceptions from Age Signals API calls
     * Includes retry logic for transient failures
     * @param e The exception that occurred
     * @param aManager The AgeSignalsManager for retry attempts
     * @param aRetryCount Current retry attempt number
     */
    private void handleException(Exception e, AgeSignalsManager aManager, int aRetryCount) {
        Log.e(TAG, "Age signals access request failed", e);
        Log.e(TAG, "Age signals fail error: " + e.getMessage());
        // Placeholder only: every branch below assigns a mapped status before setStatus runs.
        EAgeVerificationStatus ageVerificationStatus = EAgeVerificationStatus.ADULT_VERIFIED;
        Log.e(TAG, "Age signals check got status");
        
        if (e instanceof d9) {
            d9 asException = (d9) e;
            // Codes -100, -10 and -9 are never retried; any other status code gets up to
            // MAX_RETRY_ATTEMPTS new attempts.
            int errorCode = asException.getStatusCode();
            
            // Check if we should retry this error
            if (shouldRetry(errorCode) && aRetryCount < MAX_RETRY_ATTEMPTS) {
                // Trace: a fetch failing with -3 on attempt 0 schedules attempt 1, then attempt 2.
                // A third failure finds 2 < 2 false and maps to CHILD_ERROR_GOOGLE_PLAY_STORE.
                int nextRetry = aRetryCount + 1;
                Log.i(TAG, "AgeVerification: retrying age signals check (attempt " + nextRetry + "/" + MAX_RETRY_ATTEMPTS + ") for status code " + errorCode);
                scheduleRetry(aManager, nextRetry);
                return; // Exit early - no error handling yet, retry is pending
            }
            
            // All retries exhausted or not retryable - proceed with error handling
            Log.e(TAG, "AgeVerification: API Error Code: " + errorCode);
            // Each listed code is reported under its API term and defaults to a CHILD_ status, and
            // unlisted codes use NONE_INTERNAL_ERROR. An error therefore never maps to
            // ADULT_VERIFIED unless a cloud override chooses it.
            switch (errorCode) {
                case -6:
                    ageVerificationStatus = getCDAgeVerificationErrorStatus(
                            "PLAY_STORE_VERSION_OUTDATED",
                            EAgeVerificationStatus.CHILD_ERROR_GOOGLE_PLAY_STORE);
                    break;
                case -7:
                    ageVerificationStatus = getCDAgeVerificationErrorStatus(
                            "PLAY_SERVICES_VERSION_OUTDATED",
                            EAgeVerificationStatus.CHILD_ERROR_GOOGLE_PLAY_SERVICES);
                    break;
                case -1:
                    ageVerificationStatus = getCDAgeVerificationErrorStatus(
                            "API_NOT_AVAILABLE",
                            EAgeVerificationStatus.CHILD_ERROR_GOOGLE_PLAY_SERVICES);
                    break;
                case -9:
                    ageVerificationStatus = getCDAgeVerificationErrorStatus(
                            "APP_NOT_OWNED",
                            EAgeVerificationStatus.CHILD_UNKNOWN_ERROR);
                    break;
                case -100:
                    ageVerificationStatus = getCDAgeVerificationErrorStatus(
                            "INTERNAL_ERROR",
                            EAgeVerificationStatus.CHILD_UNKNOWN_ERROR);
                    break;
                case -2:
                    ageVerificationStatus = getCDAgeVerificationErrorStatus(
                            "PLAY_STORE_NOT_FOUND",
                            EAgeVerificationStatus.CHILD_ERROR_GOOGLE_PLAY_SERVICES);
                    break;
                case -4:
                    ageVerificationStatus = getCDAgeVerificationErrorStatus(
                            "PLAY_SERVICES_NOT_FOUND",
                            EAgeVerificationStatus.CHILD_ERROR_GOOGLE_PLAY_SERVICES);
                    break;
                case -3:
                    ageVerificationStatus = getCDAgeVerificationErrorStatus(
                            "NETWORK_ERROR",
                            EAgeVerificationStatus.CHILD_ERROR_GOOGLE_PLAY_STORE);
                    break;
                case -5:
                    ageVerificationStatus = getCDAgeVerificationErrorStatus(
                            "CANNOT_BIND_TO_SERVICE",
                            EAgeVerificationStatus.CHILD_ERROR_GOOGLE_PLAY_SERVICES);
                    break;
                case -8:
                    ageVerificationStatus = getCDAgeVerificationErrorStatus(
                            "CLIENT_TRANSIENT_ERROR",
                            EAgeVerificationStatus.CHILD_UNKNOWN_ERROR);
                    break;
                case -10:
                    ageVerificationStatus = getCDAgeVerificationErrorStatus(
                            "SDK_VERSION_OUTDATED",
                            EAgeVerificationStatus.CHILD_UNKNOWN_ERROR);
                    break;
                default:
                    ageVerificationStatus = getCDAgeVerificationErrorStatus(
                            "NONE_INTERNAL_ERROR",
                            EAgeVerificationStatus.CHILD_UNKNOWN_ERROR);
            }
        } else if (e instanceof UnsupportedOperationException) {
            ageVerificationStatus = getCDAgeVerificationErrorStatus(
                    "UNSUPPORTED_OPERATION",
                    EAgeVerificationStatus.CHILD_UNKNOWN_ERROR);
        } else {
            ageVerificationStatus = getCDAgeVerificationErrorStatus(
                    "UNKNOWN_ERROR",
                    EAgeVerificationStatus.CHILD_UNKNOWN_ERROR);
        }

        // Reached only when no retry was scheduled, so this stores the final mapped status.
        setStatus(ageVerificationStatus);
    }

    private void initAgeVerificationStatus()
    {
        // Every check starts at attempt 0; the manager created here is handed along the chain so
        // retries reuse it.
        AgeSignalsManager ageSignalsManager = AgeSignalsManagerFactory.create(mActivity.getApplicationContext());
        requestAgeSignalsCheck(ageSignalsManager, 0);
    }
    
    /**
     * Handles the result from requestAgeSignalsAccess
     */
    private void handleAccessResult(AgeSignalsManager aManager, AgeSignalsAccessResult aResult) {
        Integer status = aResult.ageSignalsStatus();
        // A null status is mapped to an unknown error here, because switching on a null Integer
        // below would throw.
        if (status == null) {
            Log.i(TAG, "AgeVerification: requestAgeSignalsAccess CALLBACK: status is null");
            setStatus(getCDAgeVerificationErrorStatus("ACCESS_NULL_STATUS", EAgeVerificationStatus.CHILD_UNKNOWN_ERROR));
            return;
        }
        
        switch (status) {
            case 2: // NOT_SHARED
                Log.i(TAG, "AgeVerification: requestAgeSignalsAccess CALLBACK: NOT_SHARED");
                setStatus(getCDAgeVerificationErrorStatus("AGE_NOT_SHARED", EAgeVerificationStatus.CHILD_AGE_NOT_SHARED));
                break;
            case 1: // SHARED
                Log.i(TAG, "AgeVerification: requestAgeSignalsAccess CALLBACK: AgeSignalsStatus.SHARED");
                // Only SHARED continues to the second asynchronous step; every other access
                // outcome ends the chain with a stored status.
                retrieveAgeSignals(aManager);
                break;
            case 3: // VERIFICATION_REQUIRED
                Log.i(TAG, "AgeVerification: requestAgeSignalsAccess CALLBACK: VERIFICATION_REQUIRED");
                setStatus(getCDAgeVerificationErrorStatus("VERIFICATION_REQUIRED", EAgeVerificationStatus.CHILD_ERROR_GOOGLE_SET_AGE));
                break;
            default:
                Log.i(TAG, "AgeVerification: requestAgeSignalsAccess Unknown value: " + status);
                setStatus(getCDAgeVerificationErrorStatus("ACCESS_VALUE_UNKNOWN_ERROR", EAgeVerificationStatus.CHILD_UNKNOWN_ERROR));
                break;
        }
    }
    
    /**
     * Handles failure from requestAgeSignalsAccess
     */
    private void handleAccessFailure(Exception e) {
        // Access failures end the chain directly with no retry; only a failed signal fetch goes
        // through handleException's retry logic.
        Log.i(TAG, "AgeVerification: requestAgeSignalsAccess CALLBACK: FAILURE: " + e.getMessage());
        setStatus(getCDAgeVerificationErrorStatus("ACCESS_UNKNOWN_ERROR", EAgeVerificationStatus.CHILD_UNKNOWN_ERROR));
    }

    /**
     * Handles the result from checkAgeSignals
     */
    private void handleAgeSignalsResult(AgeSignalsResult aSignalResult) {
        String installId = aSignalResult.installId();
        Integer ageLower = aSignalResult.ageLower();
        Integer ageUpper = aSignalResult.ageUpper();
        Date significantChangeDate = aSignalResult.significantChangeApprovalDate();
        Integer ageRangeSource = aSignalResult.ageRangeSource();
        Integer significantChangeStatus = aSignalResult.significantChangeStatus();
        Log.i(TAG, "AgeVerification: significantChangeStatus: " + (significantChangeStatus == null ? "null" : significantChangeStatus.toString()));

        Log.i(TAG, "AgeVerification: addOnSuccessListener:");
        Log.i(TAG, "AgeVerification: installId: " + installId);
        Log.i(TAG, "AgeVerification: ageLower: " + ageLower);
        Log.i(TAG, "AgeVerification: ageUpper: " + ageUpper);
        Log.i(TAG, "AgeVerification: significantChangeDate: " + significantChangeDate);
        Log.i(TAG, "AgeVerification: ageRangeSource: " + (ageRangeSource != null ? ageRangeSource.toString(): "null"));

        mSupervisorInstallID = installId;
        // Null bounds become -1 for native readers, while setStatusFromAge below still receives
        // the original nullable values.
        mAgeLower = ageLower == null ? -1 : ageLower;
        mAgeUpper = ageUpper == null ? -1 : ageUpper;

        // Null, unspecified, approved and unknown change statuses are classified by age. Pending
        // and declined ignore the age and report the supervision outcome instead.
        if (significantChangeStatus == null) {
            Log.i(TAG, "AgeVerification: significantChangeStatus is null");
            setStatusFromAge(ageLower, ageUpper, "NULL");
        } else {
            switch (significantChangeStatus) {
                case 0: //SIGNIFICANT_CHANGE_STATUS_UNSPECIFIED:
                    Log.i(TAG, "AgeVerification: significantChangeStatus: UNSPECIFIED");
                    setStatusFromAge(ageLower, ageUpper, "UNSPECIFIED");
                    break;
                case 1: //SIGNIFICANT_CHANGE_STATUS_APPROVED:
                    Log.i(TAG, "AgeVerification: significantChangeStatus: APPROVED");
                    setStatusFromAge(ageLower, ageUpper, "APPROVED");
                    break;
                case 2: //SIGNIFICANT_CHANGE_STATUS_PENDING:
                    Log.i(TAG, "AgeVerification: SignificantChangeStatus: PENDING");
                    setStatus(getCDAgeVerificationErrorStatus("SIGNIFICANT_CHANGE_STATUS_PENDING", EAgeVerificationStatus.CHILD_SUPERVISED_APPROVAL_PENDING));
                    break;
                case 3: //SIGNIFICANT_CHANGE_STATUS_DECLINED:
                    Log.i(TAG, "AgeVerification: SignificantChangeStatus: DECLINED");
                    setStatus(getCDAgeVerificationErrorStatus("SIGNIFICANT_CHANGE_STATUS_DECLINED", EAgeVerificationStatus.CHILD_SUPERVISED_APPROVAL_DENIED));
                    break;
                default:
                    Log.i(TAG, "AgeVerification: significantChangeStatus: default");
                    setStatusFromAge(ageLower, ageUpper, "DEFAULT");
                    break;
            }
        }
    }
    
    /**
     * Handles failure from checkAgeSignals
     */
    private void handleRetrieveFailure(AgeSignalsManager aManager, Exception e) {
        // Uses the stored attempt number, set by requestAgeSignalsCheck for the request that led
        // to this failure.
        handleException(e, aManager, mCurrentRetryCount);
    }
    
    /**
     * Schedules a retry for the age signals check
     */
    private void scheduleRetry(AgeSignalsManager aManager, int aRetryCount) {
        Handler handler = new Handler(Looper.getMainLooper());
        // The retried request is posted to the main looper and starts after RETRY_DELAY_MS.
        handler.postDelayed(() -> retryAgeSignalsCheck(aManager, aRetryCount), RETRY_DELAY_MS);
    }
    
    /**
     * Retries the age signals check by calling requestAgeSignalsCheck
     */
    private void retryAgeSignalsCheck(AgeSignalsManager aManager, int aRetryCount) {
        requestAgeSignalsCheck(aManager, aRetryCount);
    }
    
    /**
     * Requests age signals access
     * @param aManager The AgeSignalsManager
     * @param aRetryCount Current retry attempt number
     */
    private void requestAgeSignalsCheck(AgeSignalsManager aManager, int aRetryCount) {
        // Recorded before the request so analytics and failure handling see this attempt's number.
        // A retry repeats the access request as well as the signal fetch.
        mCurrentRetryCount = aRetryCount;
        
        // Request age signals access
        Task<AgeSignalsAccessResult> accessTask = aManager.requestAgeSignalsAccess(
                AgeSignalsAccessRequest.builder().setActivity(mActivity).build()
        );

        // On success the same manager is passed on, so a later fetch failure can schedule a retry
        // with it.
        accessTask
                .addOnSuccessListener(aResult -> handleAccessResult(aManager, aResult))
                .addOnFailureListener(e -> handleAccessFailure(e));
    }

    private void retrieveAgeSignals(AgeSignalsManager aManager)
    {
        Log.i(TAG, "AgeVerification: retrieveAgeSignals TOP");
        // retrieve and set result
        Task<AgeSignalsResult> checkTask =
                aManager.checkAgeSignals(AgeSignalsRequest.builder().build());

        // Success classifies the result; failure may restart the whole chain through
        // handleException.
        checkTask
                .addOnSuccessListener(aResult -> handleAgeSignalsResult(aResult))
                .addOnFailureListener(e -> handleRetrieveFailure(aManager, e));
    }

    private void setStatus(EAgeVerificationStatus aStatus)
    {
        // The same static lock guards the reads in ageVerificationGlue and getSupervisorInstallID.
        synchronized (mLock) {
            mEAgeVerificationStatus = aStatus;
        }
    }

    private void setStatusFromAge(Integer aAgeLower, Integer aAgeUpper, String aSourceTerm) {
        String errorTerm = null;
        Log.i(TAG, "setStatusFromAge: ageLower: " + aAgeLower + ", ageUpper: " + aAgeUpper);
        Log.i(TAG, "setStatusFromAge: sourceTerm: " + aSourceTerm);
        
        // The API term combines age class and change source. For example, lower 13, upper 15 and
        // source APPROVED give CHILD_SIGNIFICANT_CHANGE_APPROVED with default CHILD_VERIFIED.
        String termSourceTerm = "SIGNIFICANT_CHANGE_" + aSourceTerm;
        if (aAgeLower != null) {
            // A lower bound of 18 or more means adult whatever the upper bound is; 18 with a null
            // upper bound gives ADULT_VERIFIED.
            if (aAgeLower >= ADULT_AGE_THRESHOLD) {
                errorTerm = "ADULT_" + termSourceTerm;
                Log.i(TAG, "setStatusFromAge:" + errorTerm);
                setStatus(getCDAgeVerificationErrorStatus(errorTerm, EAgeVerificationStatus.ADULT_VERIFIED));
            } else if ((aAgeUpper != null) && (aAgeUpper < TODDLER_AGE_THRESHOLD))  {
                // Toddler needs a known upper bound under 13, such as 0 to 12; a null upper bound
                // with a lower bound under 18 falls to CHILD.
                errorTerm = "TODDLER_" + termSourceTerm;
                Log.i(TAG, "setStatusFromAge:" + errorTerm);
                setStatus(getCDAgeVerificationErrorStatus(errorTerm, EAgeVerificationStatus.TODDLER_VERIFIED));
            } else {
                errorTerm = "CHILD_" + termSourceTerm;
                Log.i(TAG, "setStatusFromAge:" + errorTerm);
                setStatus(getCDAgeVerificationErrorStatus(errorTerm, EAgeVerificationStatus.CHILD_VERIFIED));
            }
        } else {
            // Without a lower bound no age class is assumed, and the default is
            // CHILD_UNKNOWN_ERROR.
            errorTerm = "NOAGE_" + termSourceTerm;
            Log.i(TAG, "setStatusFromAge: AgeUpper null: " + errorTerm);
            setStatus(getCDAgeVerificationErrorStatus(errorTerm, EAgeVerificationStatus.CHILD_UNKNOWN_ERROR));
        }

    }

    public void onCreate(Activity aActivity) {
        // Must run before the init index is passed to ageVerificationGlue.
        mActivity = aActivity;
    }

    /**
     * This routine is an integer accessor glue routine that allows quick and easy addition of new
     * integers that need to be propagated between Java and C++.
     * @param aAgeVerificationGlueContextIndex - This is the enum that describes what values will
     * be accessed and get/set.
     * @return 0 is default for no value and/or error
     */
    public int ageVerificationGlue(int aAgeVerificationGlueContextIndex) {
        synchronized (mLock) {
            // Indices at or beyond the constant count, such as 4, return 0, which is also what a
            // valid init call returns.
            if (EIntContext.values().length <= aAgeVerificationGlueContextIndex) {
                Log.i(TAG, "CDAgeVerificationGlue getIntValue() INVALID INDEX: " + aAgeVerificationGlueContextIndex);
                return 0;
            }

            switch (EIntContext.values()[aAgeVerificationGlueContextIndex]) {
                case AGE_VERIFICATION_SYSTEM_INIT: {
                    // Runs while holding mLock but only starts the asynchronous chain; callbacks
                    // set the status later through setStatus, which takes the same lock.
                    initAgeVerificationStatus();
                }
                break;

                case AGE_UPPER: {
                    return mAgeUpper;
                }

                case AGE_LOWER: {
                    return mAgeLower;
                }

                case AGE_VERIFICATION_STATUS: {
                    // Until a result arrives this is 12, the ordinal of ERROR_CALLED_TOO_EARLY.
                    return mEAgeVerificationStatus.ordinal();
                }

                default: {
                    Log.i(TAG, "CDAgeVerificationGlue getIntValue() UNKNOWN INDEX: " + aAgeVerificationGlueContextIndex);
                    return 0;
                }
            }
        }

        // If we didn't log or return earlier, this should return successfully
        return 0;
    }

    /** Returns the supervisor install ID from a supervised user's age verification. */
    public String getSupervisorInstallID() {
        synchronized (mLock) {
            // Returns an empty string when the stored ID is null, for example when the result's
            // installId was null.
            return mSupervisorInstallID != null ? mSupervisorInstallID : "";
        }
    }
}
