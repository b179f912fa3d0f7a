package com.google.android.play.agesignals;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import unnamed.d9;

/**
 * Stand-in for the Play Age Signals library's manager. The age signals come from the Play Store
 * app, which answers nothing here: the access request fails with -2 (store app not found) when
 * com.android.vending is not installed, else with -5 (cannot bind to the service). Only a test's
 * own call to the test-only entry ({@link #setTestAnswers}, undone by {@link #clearTestAnswers})
 * sets an access status and the check's result or failure. Task listeners run on the main looper.
 */
public class AgeSignalsManager {
    private static boolean sAnswered;
    private static Integer sAccessStatus;
    private static AgeSignalsResult sResult;
    private static int sCheckFailure;

    private final Context mContext;

    AgeSignalsManager(Context context) {
        mContext = context;
    }

    /**
     * Test-only: the access status the store answers (may be null), and then either
     * the check's failure code (non-zero) or its result built from the given values.
     */
    public static void setTestAnswers(Integer accessStatus, String installId, Integer ageLower, Integer ageUpper,
            Integer significantChangeStatus, int checkFailureCode) {
        sAnswered = true;
        sAccessStatus = accessStatus;
        sResult = new AgeSignalsResult(installId, ageLower, ageUpper, significantChangeStatus);
        sCheckFailure = checkFailureCode;
    }

    /** Test-only: back to the store that answers nothing. */
    public static void clearTestAnswers() {
        sAnswered = false;
    }

    public Task<AgeSignalsAccessResult> requestAgeSignalsAccess(AgeSignalsAccessRequest request) {
        TaskCompletionSource<AgeSignalsAccessResult> source = new TaskCompletionSource<>();
        if (sAnswered) {
            source.setResult(new AgeSignalsAccessResult(sAccessStatus));
        } else {
            source.setException(new d9(storeInstalled() ? -5 : -2));
        }
        return source.getTask();
    }

    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        TaskCompletionSource<AgeSignalsResult> source = new TaskCompletionSource<>();
        if (!sAnswered || sCheckFailure != 0) {
            source.setException(new d9(sAnswered ? sCheckFailure : -2));
        } else {
            source.setResult(sResult);
        }
        return source.getTask();
    }

    private boolean storeInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
