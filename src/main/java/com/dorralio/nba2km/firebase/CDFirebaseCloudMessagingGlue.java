/*
 * Fetches the current Firebase Cloud Messaging registration token when the host activity is
 * created, and passes it to native code as event type 67, the type CDFCMService.onNewToken also
 * uses. onCreate keeps the activity in a static field. A failed fetch is logged as a warning and
 * nothing is delivered.
 */
package com.dorralio.nba2km.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorralio.nba2km.CDAndroidNativeCalls;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class CDFirebaseCloudMessagingGlue extends FirebaseMessagingService {
    private final String TAG = "CDAndroidJavaUtils";
    private static final boolean DEBUG = false;
    private static Activity mActivity;

    /**
     * Static, but it reads the instance TAG field, so it needs an instance; the listener passes
     * the enclosing object.
     */
    public static String getTag(CDFirebaseCloudMessagingGlue glue) {
        return glue.TAG;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;

        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(getTag(CDFirebaseCloudMessagingGlue.this), "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        // Null or empty tokens are skipped. Other tokens go straight to native
                        // code, with neither the loaded-library check nor the queue that
                        // CDFCMService.DeliverString uses.
                        if (token != null && !token.isEmpty())
                            CDAndroidNativeCalls.deliverString(67, token);
                    }
            });

    }


}
