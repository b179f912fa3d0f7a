/*
 * Plays one video full screen and, when the new mode is on, runs it as a rewarded ad whose outcome
 * goes to CDAndroidNativeCalls.deliverBundle. Callers first fill static state (chapters through
 * addChapter, ad metadata and mode through setAdPlacementName or SetNewPlayer), then launch
 * through playVideo. onCreate posts a loading notification from the intent extras, and onStart
 * wires the VideoView's prepare, error, completion and touch listeners and starts playback.
 * onPrepared cancels the notification, sends the impression request, picks the orientation and
 * seeks to the start. Completion, a tap, the cross button, an error or onStop each report the
 * result, and mAdStoppedUnknown keeps onStop from reporting a second time.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.NotificationBuilder;

public class CDVideoViewActivity extends Activity {
    /**
     * onStart plays only intents carrying this action. The EXTRAS key holds a Bundle with "url",
     * "startAt" in seconds, "progressTitle" and "progressLoadingMsg".
     */
    private static final String ACTION_PLAY    = "com.dorralio.nba2km.video.PLAY";
    private static final String EXTRAS         = "com.dorralio.nba2km.video.EXTRAS";

    /**
     * The same ID posts the loading notification in onCreate and cancels it in onPrepared or
     * onDestroy, so all three must use this one value.
     */
    private static final int PROGRESS_NOTIFICATION_ID = 9002;
   
    private static final boolean DEBUG = true;
    private static final String TAG = "CDVideoViewActivity";

    /**
     * The three chapter lists are static and parallel: index i in each describes one chapter, and
     * times are in milliseconds. They are shared by every instance and kept until clearChapters.
     * The lookup in getCurrentChapter stops at the first start greater than the position, so
     * starts must be added in ascending order.
     */
    private static List<String> chapterTitles = new ArrayList<String>();
    private static List<Integer> chapterStartTimes = new ArrayList<Integer>();
    private static List<Integer> chapterDurations = new ArrayList<Integer>();
    /**
     * Turns on the ad flow: the default controller is hidden, a cross button is added, the
     * impression URL is requested, and completion leads to a reward. SetNewPlayer sets it, and
     * setAdPlacementName forces it to true.
     */
    private static boolean bUseNewCode = false;
     
    /**
     * Static ad metadata from the latest setAdPlacementName call, copied into the reward and
     * failure bundles.
     */
    private static String mPlacementName = null;
    private static String mAdName = null;
    private static String mDeepLinkURL = null;
    private static String mImpressionURL = null;
    private static String mAdTypeName = null;
    /**
     * True plays the url string through setVideoPath; false treats it as a local file path and
     * plays it through Uri.fromFile.
     */
    private static boolean bIsFromURL = false;

    private VideoView videoView = null;
    /**
     * Set from VideoView.getDuration in milliseconds once the player is prepared. Until then it
     * stays 0 and hasDuration stays false.
     */
    private int duration = 0;
    private boolean hasDuration = false;
    private MediaController mediaController = null;
    private int position = 0;
    /**
     * Resume position in milliseconds. onPause records it, onSaveInstanceState and onCreate carry
     * it across recreation, onStart uses it as the start point, and onResume seeks to it and then
     * resets it to 0.
     */
    private int mSavedPosition = 0;
    private NotificationBuilder mProgressNotification = null;
    private ImageButton mCrossButton = null;
    /**
     * mAdFinished is true from completion (new mode) until a tap, the cross button or onStop
     * reports. mAdStoppedUnknown marks that a handler has already reported and called finish.
     */
    private boolean mAdFinished = false;
    private boolean mAdStoppedUnknown = false;

    /**
     * Values for the "action" key of delivered bundles. The handlers in this class send only
     * FINISHED, REWARD and FAILED.
     */
    public static final int ANDROID_CD_REWARDED_AD_AVAILABILITY_CHANGE = 1;
    public static final int ANDROID_CD_ADS_PLACEMENT_AVAILABLE = 2;
    public static final int ANDROID_CD_ADS_ACTION_STARTED = 3;
    public static final int ANDROID_CD_ADS_ACTION_FINISHED = 4;
    public static final int ANDROID_CD_ADS_ACTION_REWARD = 5;
    public static final int ANDROID_CD_ADS_ACTION_FAILED = 6;

    private ProgressDialog progressDialog = null;

    /**
     * Takes seconds and stores milliseconds, so addChapter("Intro", 90, 30) stores a start of
     * 90000 and a duration of 30000.
     */
    public static void addChapter(String title, int startTime, int duration) {
        Log.d(TAG, "addChapter(\""+title+"\", "+startTime+", "+duration+")");
        chapterTitles.add(title);
        chapterStartTimes.add(startTime*1000);
        chapterDurations.add(duration*1000);
    }
     
    public static void clearChapters() {
        Log.d(TAG, "clearChapters()");
        chapterTitles.clear();
        chapterStartTimes.clear();
        chapterDurations.clear();
    }
    
    public static String getLogTag() {
        return TAG;
    }
    
    /**
     * Static helpers like this take the activity explicitly and read or write its instance fields.
     * The anonymous listeners below reach state through them.
     */
    public static VideoView getVideoView(CDVideoViewActivity context) {
        return context.videoView;
    }

    /**
     * Returns the live static list as a raw List, so callers cast each element to Integer
     * (milliseconds).
     */
    public static List getChapterStartTimes() {
        return chapterStartTimes;
    }
    
    public static List getChapterTitles() {
        return chapterTitles;
    }
    
    public static void setDuration(CDVideoViewActivity context, int duration) {
        context.duration = duration;
    }
    
    public static void setHasDuration(CDVideoViewActivity context) {
        context.hasDuration = true;
    }

    /**
     * The extras bundle is stored under EXTRAS and read by onCreate and onStart, so it should
     * carry progressTitle, progressLoadingMsg, url and startAt.
     */
    public static void playVideo(Activity context, Bundle extras) {
        Log.d(TAG, "playVideo()");
        Intent intent = new Intent(context, CDVideoViewActivity.class);
        intent.setAction(ACTION_PLAY);
        intent.putExtra(EXTRAS, extras);
        context.startActivity(intent);
    }

    /**
     * Affects only launches after the call, because onStart reads the flag when it wires the view.
     */
    public static void SetNewPlayer(boolean isNewPlayer) {
        Log.d(TAG, "SetNewPlayer()");
        bUseNewCode = isNewPlayer;
    }
    
    public static boolean isUseNewCode() {
        return bUseNewCode;
    }

    public static boolean isAdFinished(CDVideoViewActivity context) {
        return context.mAdFinished;
    }
   
    public static void setAdFinished(CDVideoViewActivity context, boolean flag) {
        context.mAdFinished = flag;
    }
   
    public static void setAdStoppedUnknown(CDVideoViewActivity context) {
        context.mAdStoppedUnknown = true;
    }
 
    /**
     * Call this before playVideo: onStart reads bIsFromURL and bUseNewCode when it sets up
     * playback. This call always turns the new mode on.
     */
    public static void setAdPlacementName(String adTypeName, String adName, String placementName, String deeplinkURL, String impressionURL, boolean isFromURL) {
        Log.d(TAG, "$$$ Setting Ad Name : " + adName + ", plaement Name : " + placementName + ", deeplink URL : " + deeplinkURL + ", impression URL : " + impressionURL);
        mAdTypeName = adTypeName;
        mAdName = adName;
        mPlacementName = placementName;
        mDeepLinkURL = deeplinkURL;
        bUseNewCode = true;
        bIsFromURL = isFromURL;
        mImpressionURL = impressionURL;
    }
    
    public static String getAdName() {
        return mAdName;
    }

    public static String getAdTypeName() {
        return mAdTypeName;
    }
        
    public static String getPlacementName() {
        return mPlacementName;
    }

    public static String getDeepLinkUrl() {
        return mDeepLinkURL;
    }

    public static String getImpressionUrl() {
        return mImpressionURL;
    }

    /**
     * A null reference is how onPrepared and onDestroy know the notification is gone. Whichever
     * runs first cancels it, and the other sees null and skips.
     */
    public static void clearProgressNotification(CDVideoViewActivity context) {
        context.mProgressNotification = null;
    }
 
    public static NotificationBuilder getProgressNotification(CDVideoViewActivity context) {
        return context.mProgressNotification;
    }

    public static ImageButton getCrossButton(CDVideoViewActivity context) {
        return context.mCrossButton;
    }

    /**
     * Shows a dialog that the user cannot dismiss with back. It stays until deprecatedDeleteDialog
     * runs.
     */
    private void deprecatedCreateProgressDialog(String title, String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
 
    /**
     * Nulling the field after dismiss makes a repeated call do nothing.
     */
    public void deprecatedDeleteDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) { Log.d(TAG, "onCreate()"); }

        super.onCreate(savedInstanceState);
        
        // The layout must provide the videoview VideoView and the videolayout FrameLayout that
        // onStart adds the cross button to.
        setContentView(R.layout.video_activity);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        videoView = findViewById(R.id.videoview);
        if (videoView == null) {
            Log.e(TAG, "DID NOT find videoView");
        }

        // After recreation this restores the position saved by onSaveInstanceState. A value of 0
        // makes onStart fall back to startAt.
        if (savedInstanceState != null) {
            mSavedPosition = savedInstanceState.getInt("Position", 0);
        }
        else {
            mSavedPosition = 0;
        }
        
        // This is the bundle put in by playVideo. Its getString calls below run with no null
        // check.
        Bundle bExtras = getIntent().getBundleExtra(EXTRAS);
       
        // Start the progress notification
        mProgressNotification = new NotificationBuilder(this, "NOTIFICATION_CHANNEL_PROGRESS");
        // Set up as a determinate bar at 0 of 100. Nothing in this class advances it; it is
        // cancelled once the video prepares.
        mProgressNotification.progressMax = 100;
        mProgressNotification.progress = 0;
        mProgressNotification.progressIndeterminate = false;
        mProgressNotification.notification.icon = R.mipmap.ic_silhouette;  // Small Icon
        mProgressNotification.color = getApplicationContext().getColor(R.color.cd_notification_color);

        mProgressNotification.setContentTitle(bExtras.getString("progressTitle"));    // Title
        mProgressNotification.setContentText(bExtras.getString("progressLoadingMsg"));  // Text

        // Makes any re-post under the same ID update silently instead of alerting again.
        mProgressNotification.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);

        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(PROGRESS_NOTIFICATION_ID,mProgressNotification.build());
        
        // Each new launch starts with no completion and no prior report, so onStop's choice
        // between failure and reward starts fresh.
        mAdFinished = false;
        mAdStoppedUnknown = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading notification is still up if the video never prepared.
        if (getProgressNotification(this) != null) {
            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(PROGRESS_NOTIFICATION_ID);
            clearProgressNotification(this);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");

        super.onPause();

        // Pausing first makes getCurrentPosition return a stable value to resume from.
        videoView.pause();
        mSavedPosition = videoView.getCurrentPosition();
        Log.d(TAG, "Position = "+mSavedPosition);
    }

    private void hideNavBar()
    {
        // API 30 and later hide the bars through WindowInsetsController; older versions use the
        // system UI visibility flags.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            Log.i(TAG, "hideNavBar :: Android11");
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
                insetsController.hide(WindowInsets.Type.navigationBars());
                insetsController.hide(WindowInsets.Type.systemBars());
            }
        } else {
            deprecatedHideNavBar();
        }
    }

    private void deprecatedHideNavBar()
    {
        // The immersive sticky flags keep the bars hidden. A swipe shows them for a moment, and
        // then they hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    
    /**
     * Posts the hide to the main looper 500 ms later, so it runs after onResume has returned.
     */
    private void executeDelayed() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideNavBarNow(CDVideoViewActivity.this);
            }
        }, 500);
    }

    public static void hideNavBarNow(CDVideoViewActivity context) {
        context.hideNavBar();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        // Resetting to 0 after the seek means a later onStart with no pause in between falls back
        // to startAt.
        videoView.seekTo(mSavedPosition);
        mSavedPosition = 0;

        // Once the ad has finished, the bars are no longer hidden on resume.
        if (!mAdFinished) {
            executeDelayed();
        }        
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onSaveInstanceState()");

        super.onSaveInstanceState(savedInstanceState);

        // Stores the value captured by the latest onPause, because onPause runs before this with
        // no onResume in between.
        savedInstanceState.putInt("Position", mSavedPosition);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");

        super.onStart();

        // onStart runs on every return to the foreground, so the media controller and listeners
        // are rebuilt each time. In the new mode a new cross button is also added, and
        // mCrossButton refers to the newest one.
        if (videoView != null) {
            Log.i(TAG, "Found videoView");

            // Get data from Intent
            Intent intent = getIntent();
            String strAction = intent.getAction();
            Bundle bExtras = intent.getBundleExtra(EXTRAS);

            if (strAction.equals(ACTION_PLAY)) {
                String strUrl = bExtras.getString("url");

                // Picks the start point. With no saved position and startAt 15, it starts at 15000
                // ms; after a pause at 42000 ms it resumes there. A saved position of exactly 0
                // also falls back to startAt.
                int iStartAt = mSavedPosition;
                if (iStartAt == 0) {
                    iStartAt = bExtras.getInt("startAt") * 1000;
                }

                Log.i(TAG, "Playing video "+strUrl +" at "+iStartAt+"ms");

                Uri uri = null;

                if (!bIsFromURL) {
                    uri = Uri.fromFile(new File(strUrl));
                    videoView.setVideoURI(uri);
                } else {
                    videoView.setVideoPath(strUrl);
                }

                // Anchoring to the VideoView places the controller over the video.
                mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);

                // In the new mode the controller is hidden and the cross button is created hidden;
                // onCompletion makes it visible.
                if (bUseNewCode) {
                    // Remove the default MediaController
                    mediaController.setVisibility(View.GONE);
                    
                    mCrossButton = new ImageButton(videoView.getContext());
                
                    // The icon is looked up by name at runtime instead of through R. getIdentifier
                    // returns 0 if the package has no such mipmap.
                    mCrossButton.setImageResource(getApplicationContext().getResources().getIdentifier("xmark", "mipmap", getApplicationContext().getPackageName()));
                    mCrossButton.setBackgroundColor(Color.TRANSPARENT);
                
                    mCrossButton.setVisibility(View.GONE);

                    // Try to show my own cross button
                    final FrameLayout bl = findViewById(R.id.videolayout);
                    // Sizes are in pixels. With no gravity set, FrameLayout puts the button at its
                    // top start corner.
                    FrameLayout.LayoutParams iParam = new FrameLayout.LayoutParams(140, 280);  // width, height
                    bl.addView(mCrossButton, iParam);
                }

                // Next and previous buttons are set only when chapters exist; the first listener
                // is next and the second is previous. With starts 0, 60000 and 120000 and the
                // video at 90000, the index is 1, so next seeks to 120000 and shows title 2.
                if (chapterStartTimes.size() > 0) {
                    mediaController.setPrevNextListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast toast;
                            int idx = getCurrentChapterIndex(CDVideoViewActivity.this);
                            // An index of -1 (before the first chapter) or the last chapter's
                            // index leaves next with nothing to do.
                            if (idx >= 0 && idx < getChapterStartTimes().size()-1) {
                                getVideoView(CDVideoViewActivity.this).seekTo((Integer)getChapterStartTimes().get(idx+1));
                                toast = Toast.makeText(CDVideoViewActivity.this, (String)getChapterTitles().get(idx+1),Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast toast;
                            int idx = getCurrentChapterIndex(CDVideoViewActivity.this);
                            // Previous goes to the start of the chapter before the current one,
                            // not back to the current one's start. At 90000 in the example it
                            // seeks to 0; in chapter 0 it does nothing.
                            if (idx > 0) {
                                getVideoView(CDVideoViewActivity.this).seekTo((Integer)getChapterStartTimes().get(idx-1));
                                toast = Toast.makeText(CDVideoViewActivity.this, (String)getChapterTitles().get(idx-1), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                            }
                        }
                    });
                }
                videoView.setMediaController(mediaController);

        		// A final copy lets the prepared listener use the chosen start time.
        		final int videoStart = iStartAt;

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        Log.d(TAG, "onPrepared()");
                        
                        // The request runs on its own thread because Android blocks network calls
                        // on the main thread. getResponseCode sends it. The body is never read and
                        // failures are only printed. It fires on each onPrepared call in the new
                        // mode.
                        if (bUseNewCode && mImpressionURL != null && mImpressionURL.length() > 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    HttpURLConnection conn = null;

                                    try {
                                        URL url = new URL(mImpressionURL);
                                        conn = (HttpURLConnection) url.openConnection();
                                        Log.d(TAG, "Response Code : " + conn.getResponseCode());
                                        Log.d(TAG, "Trying HttpURLConnection with url : " + mImpressionURL);
                                    }
                                    catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    }
                                    catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    finally {
                                        if (conn != null) {
                                            conn.disconnect();
                                        }
                                    }
                                }
                            }).start();
                        }
                        
                        if (getProgressNotification(CDVideoViewActivity.this) != null) {
                            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(PROGRESS_NOTIFICATION_ID);
                            clearProgressNotification(CDVideoViewActivity.this);
                        }
                        
                        Log.i(TAG, "@@@ width : " + videoView.getWidth() + ", height : " + videoView.getHeight());
                        // The orientation follows the view's current size, not the video's. A
                        // 1080x1920 view gives portrait and 1920x1080 gives landscape; a square
                        // view counts as portrait.
                        if (videoView.getHeight() >= videoView.getWidth()) {
                            Log.i(TAG, "setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);");  
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }
                        else {
                            Log.i(TAG, "setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);");
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }

                        setDuration(CDVideoViewActivity.this, videoView.getDuration());
                        setHasDuration(CDVideoViewActivity.this);
                        Log.d(TAG, "Duration = "+getDuration(CDVideoViewActivity.this)+"ms Seeking to "+videoStart+"ms");
                        // The seek waits until the player is prepared. start() in onStart ran
                        // before that, so playback begins at 0 and then jumps to videoStart.
                        videoView.seekTo(videoStart);

                        // Hides the bars as soon as the video is ready, besides the delayed hide
                        // that onResume schedules.
                        if (isUseNewCode()) {
                            hideNavBarNow(CDVideoViewActivity.this);
                        }
                    }
                });

                // Hides the view, sends FAILED with only the action key (no ad names), and
                // finishes. Returning true marks the error as handled, so VideoView shows no error
                // dialog and does not call the completion listener.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        Log.e(TAG, "$$$ VideoView.setOnErrorListener() is called. Video is onError = "+what+", extra = "+extra);

                        getVideoView(CDVideoViewActivity.this).setVisibility(View.GONE);
                        
                        // Fire onFail event
                        Bundle aResponse = new Bundle();
                        aResponse.putInt("action", ANDROID_CD_ADS_ACTION_FAILED);
                        CDAndroidNativeCalls.deliverBundle(77, aResponse);
                
                        finish();
                        // The failure is reported, so the later onStop returns early.
                        setAdStoppedUnknown(CDVideoViewActivity.this);

                        return true;
                    }
                });
                
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Outside the new mode completion does nothing, so mAdFinished stays false
                        // and a later onStop sends FAILED.
                        if (isUseNewCode()) {
                            setAdFinished(CDVideoViewActivity.this, true);
                            
                            // Refers to the newest cross button that onStart created.
                            getCrossButton(CDVideoViewActivity.this).setVisibility(View.VISIBLE);
                            getCrossButton(CDVideoViewActivity.this).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(TAG, "$$$ Click the cross button $$$");

                                    // Fire onFinish event
                                    Bundle onFinishBundle = new Bundle();
                                    onFinishBundle.putInt("action", ANDROID_CD_ADS_ACTION_FINISHED);
                                    CDAndroidNativeCalls.deliverBundle(77, onFinishBundle);

                                    // Fire onReward event
                                    Bundle onRewardBundle = new Bundle();
                                    onRewardBundle.putInt("action", ANDROID_CD_ADS_ACTION_REWARD);
                                    onRewardBundle.putBoolean("deepLink", false);
                                    onRewardBundle.putBoolean("screenClicked", false);
                                    onRewardBundle.putString("name", getAdName());
                                    onRewardBundle.putString("adTypeName", getAdTypeName());
                                    onRewardBundle.putString("placementName", getPlacementName());
                                    CDAndroidNativeCalls.deliverBundle(77, onRewardBundle);

                                    // The flags change right after finish, before onStop runs:
                                    // mAdStoppedUnknown makes onStop return early, so nothing is
                                    // reported twice.
                                    finish();
                                    setAdFinished(CDVideoViewActivity.this, false);
                                    setAdStoppedUnknown(CDVideoViewActivity.this);
                                }
                            });
                        }
                    }
                });                
                
                // Returning true uses up every touch, so taps never reach VideoView's own handling
                // that toggles the controller. Before completion, a tap does nothing else.
                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isUseNewCode() && isAdFinished(CDVideoViewActivity.this)) {
                            Log.d(TAG, "$$$ Click any point in screen $$$");

                            // Fire onFinish event
                            Bundle onFinishBundle = new Bundle();
                            onFinishBundle.putInt("action", ANDROID_CD_ADS_ACTION_FINISHED);
                            CDAndroidNativeCalls.deliverBundle(77, onFinishBundle);

                            // Fire onReward event
                            Bundle onRewardBundle = new Bundle();
                            onRewardBundle.putInt("action", ANDROID_CD_ADS_ACTION_REWARD);
                            // Unlike the cross button, a tap reports screenClicked true. deepLink
                            // is true whenever a URL is set, and the URL itself is passed along.
                            onRewardBundle.putBoolean("deepLink", (getDeepLinkUrl() != null));
                            onRewardBundle.putBoolean("screenClicked", true);
                            onRewardBundle.putString("name", getAdName());
                            onRewardBundle.putString("adTypeName", getAdTypeName());
                            onRewardBundle.putString("placementName", getPlacementName());
                            onRewardBundle.putString("deeplinkURL", getDeepLinkUrl());
                            CDAndroidNativeCalls.deliverBundle(77, onRewardBundle);

                            finish();
                            setAdFinished(CDVideoViewActivity.this, false);
                            setAdStoppedUnknown(CDVideoViewActivity.this);
                        }
                        
                        return true;
                    }
                });                

                // VideoView begins playback once preparation is done; the start position is
                // applied later in onPrepared.
                videoView.start();
            }
        }
        else {
            Log.e(TAG, "DID NOT find videoView");
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d(TAG, "onStop()");

        // This runs in every mode. If the activity stops before completion, a failed bundle is
        // delivered. If it stops after completion but before a tap, finish and reward bundles are
        // delivered. A tap or error handler has already reported when mAdStoppedUnknown is set.
        boolean hasDeepLink = (mDeepLinkURL != null);
        // True after an error, tap or cross button has already reported and finished.
        if (mAdStoppedUnknown) {
            return;
        }
        
        // Stopping before completion sends FAILED with the ad names and the deepLink flag, but
        // without the URL.
        if (!mAdFinished) {
            // Fire onFail event
            Bundle notificationBundle = new Bundle();
            notificationBundle.putInt("action", ANDROID_CD_ADS_ACTION_FAILED);
            notificationBundle.putBoolean("deepLink", hasDeepLink);
            notificationBundle.putString("name", mAdName);
            notificationBundle.putString("adTypeName", mAdTypeName);
            notificationBundle.putString("placementName", mPlacementName);
            CDAndroidNativeCalls.deliverBundle(77, notificationBundle);

            // Both branches call finish, so leaving the screen always ends the activity and the ad
            // cannot be resumed.
            finish();
        }
        else {
            // Fire onFinish event
            Bundle onFinishBundle = new Bundle();
            onFinishBundle.putInt("action", ANDROID_CD_ADS_ACTION_FINISHED);
            CDAndroidNativeCalls.deliverBundle(77, onFinishBundle);

            // Fire onReward event
            Bundle onRewardBundle = new Bundle();
            onRewardBundle.putInt("action", ANDROID_CD_ADS_ACTION_REWARD);
            onRewardBundle.putBoolean("deepLink", hasDeepLink);
            onRewardBundle.putString("name", mAdName);
            onRewardBundle.putString("adTypeName", mAdTypeName);
            onRewardBundle.putString("placementName", mPlacementName);
            onRewardBundle.putString("deeplinkURL", mDeepLinkURL);
            CDAndroidNativeCalls.deliverBundle(77, onRewardBundle);

            finish();
            // Clearing the flag leaves the next launch in its starting state.
            mAdFinished = false;
        }

        return;
    }

    /**
     * This returns the index of the last chapter whose start is at or before the current
     * position. It returns -1 before the first chapter, with no chapters, or with no view. For
     * starts 0, 60000 and 120000, a position of 90000 gives 1, exactly 60000 gives 1, and 0 gives
     * 0.
     */
    private int getCurrentChapter()
    {
        if (videoView != null)
        {
            // The lookup uses the live playback position in milliseconds each time it is called.
            int position = videoView.getCurrentPosition();
            for (int i=0; i<chapterStartTimes.size(); i++)
            {
                if (position < chapterStartTimes.get(i))
                {
                    return i-1;
                }
            }
            // Past the start of the last chapter
            return chapterStartTimes.size()-1;
        }
        return -1;
    }
    
    /**
     * The chapter listeners call this static wrapper to reach the private lookup.
     */
    public static int getCurrentChapterIndex(CDVideoViewActivity context) {
        return context.getCurrentChapter();
    }

    public static int getDuration(CDVideoViewActivity video)
    {
        // Returns 0 until onPrepared stores the real duration.
        return video.duration;
    }
}
