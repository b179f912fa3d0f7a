/*
 * Connects a referral-link session library to the app's native layer. onCreate keeps the activity
 * and prepares the library, and onStart and onNewIntent each build and start a session that
 * reports to one shared listener. The listener reads the session and install parameters, drops
 * links equal to the ones given to onStart, trims the rest, and passes a bundle to native code.
 * The listener relies on the status and previous links that onStart stores in fields.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import f7.d_2;
import f7.m_2;

import io.branch.referral.a_2;

import org.json.JSONException;
import org.json.JSONObject;

public class CDBranchIO {
    private static final String TAG = "CDBranchIO";

    private boolean firstOpen = false;
    private String mReferralLink = null;
    private String mInstallLink = null;
    private boolean mClickedBranchLink = false;
    private boolean mIsFirstSession = false;
    private Activity mActivity;
    /**
     * Only the value 2 changes the delivered bundle: the install link is then sent under
     * referral_link and install_link is left out.
     */
    private int mFUEStatus = 0;
    /**
     * Links from an earlier run, set in onStart; a new link equal to one of these is reported as
     * an empty string.
     */
    private String mPrevReferralLink = null;
    private String mPrevInstallLink = null;

    private static final boolean DEBUG = true;

    public void onCreate(Activity activity, Bundle savedinstanceState) {
        if (DEBUG) {
            Log.d(TAG, "CDBranchIO.onCreate()");
        }
        this.mActivity = activity;
        final String warningMsg = a_2.s_3;
        if (!TextUtils.isEmpty(warningMsg)) {
            Log.i("BranchSDK", warningMsg);
        }
        m_2.h = true;
        a_2.g(mActivity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (DEBUG) {
            Log.d(TAG, "CDBranchIO.onNewIntent()");
        }
        // The flag is put on the activity's current intent, not on the intent passed in.
        activity.getIntent().putExtra("branch_force_new_session", true);
        a_2.e_2 branchBuilder = a_2.s(activity);
        branchBuilder.a = branchReferralInitListener;
        branchBuilder.d = true;
        branchBuilder.a();
    }
    
    public void onStart(Activity activity, boolean isFirstOpen, int fueStatus,
            String prevReferralLink, String prevInstallLink) {
        Log.d(TAG, "CDBranchIO.onStart()");
        Log.d(TAG, "isFirstOpen " + String.valueOf(isFirstOpen));


        this.firstOpen = isFirstOpen;
        this.mFUEStatus = fueStatus;
        this.mPrevReferralLink = prevReferralLink;
        this.mPrevInstallLink = prevInstallLink;

        activity.getIntent().putExtra("branch_force_new_session", true);
        // Gives the intent data when it has none, so the builder below never receives a null value
        // from getData().
        if (activity.getIntent().getData() == null) {
            activity.getIntent().setData(Uri.parse("https://studio.example"));
        }
        if (isFirstOpen) {
            Log.d(TAG, "CDBranchIO.onStart(), isFirstOpen = true, calling expectDelayedSession and disable Tracking,");
            a_2.u = isFirstOpen;
        }
        Log.d(TAG, "Printing full intent : " + activity.getIntent().toUri(0));
        // The two branches differ only in that a later open also sets d to true on the builder.
        if (isFirstOpen) {
            a_2.e_2 branchBuilder = a_2.s(activity);
            branchBuilder.a = branchReferralInitListener;
            // pass the intent's data on to the session builder
            branchBuilder.c = activity.getIntent().getData();
            branchBuilder.a();
        } else {
            a_2.e_2 branchBuilder = a_2.s(activity);
            branchBuilder.a = branchReferralInitListener;
            // pass the intent's data on to the session builder
            branchBuilder.c = activity.getIntent().getData();
            branchBuilder.d = true;
            branchBuilder.a();
        }
        
    }

    /**
     * One listener serves every session started by this object, so the results of each session
     * overwrite the same fields.
     */
    private a_2.c_2 branchReferralInitListener = new a_2.c_2() {
        @Override
        public void onInitFinished(JSONObject referringParams, d_2 error) {
            if (DEBUG) {
                Log.d(TAG, "CDBranchIO.onInitFinished()");
            }
            if (error == null) {
                Log.d(TAG, "CDBranchIO.onInitFinished(), linkProperties : " + referringParams.toString());
            } else {
                Log.i(TAG, error.a);
            }
            // referringParams is only logged; the delivered values come from the session
            // parameters and install parameters read below.
            JSONObject installParams = null;
            a_2 branch = a_2.i();
            JSONObject latestParams = branch.j();
            if (DEBUG) {
                Log.d(TAG, "CDBranchIO.onInitFinished(), sessionParams : " + latestParams.toString());
            }
            try {
                // A key missing from the parameters leaves that field as it was, so a value from
                // an earlier session can carry over.
                if (latestParams.has("+clicked_branch_link")) {
                    mClickedBranchLink = latestParams.getBoolean("+clicked_branch_link");
                }
                if (latestParams.has("+is_first_session")) {
                    mIsFirstSession = latestParams.getBoolean("+is_first_session");
                }
                if (latestParams.has("~referring_link")) {
                    mReferralLink = latestParams.getString("~referring_link");
                    if (mReferralLink != null) {
                        if (!mReferralLink.equals(mPrevReferralLink)) {
                            // For example, "x?q=abc" splits into "x" and "abc" and keeps "abc",
                            // while a link without "?q=" stays whole. For "x?q=a?q=b" only "a" is
                            // kept.
                            String[] separated = mReferralLink.split("\\?q=");
                            if (separated.length > 1) {
                                mReferralLink = separated[1];
                            }
                        } else {
                            mReferralLink = "";
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            a_2 installBranch = a_2.i();
            installParams = installBranch.e(installBranch.b.n());
            if (DEBUG) {
                Log.d(TAG, "CDBranchIO.onInitFinished(), installParams : " + installParams.toString());
            }
            try {
                // The install link gets the same handling as the referral link, but it is compared
                // with mPrevInstallLink.
                if (installParams.has("~referring_link")) {
                    mInstallLink = installParams.getString("~referring_link");
                    if (mInstallLink != null) {
                        if (!mInstallLink.equals(mPrevInstallLink)) {
                            String[] separated = mInstallLink.split("\\?q=");
                            if (separated.length > 1) {
                                mInstallLink = separated[1];
                            }
                        } else {
                            mInstallLink = "";
                        }
                    }
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (DEBUG) {
                Log.d(TAG, "CDBranchIO.onInitFinished(), mReferralLink : " + mReferralLink + ", mInstallLink : " + mInstallLink + ", "
                  + mClickedBranchLink + ", " + mIsFirstSession);
            }
            Bundle userData = new Bundle();
            // With status 2 only the install link is sent, under the referral_link key.
            if (mFUEStatus == 2) {
                userData.putString("referral_link", mInstallLink);
            } else {
                userData.putString("referral_link", mReferralLink);
                userData.putString("install_link", mInstallLink);
            }
            userData.putBoolean("clickBranchLink", mClickedBranchLink);
            userData.putBoolean("isFirstSession", mIsFirstSession);
            // This runs even when an error was passed in, so native code gets a bundle built from
            // whatever the fields hold.
            CDAndroidNativeCalls.deliverBundle(78, userData);
        }
    };
}
