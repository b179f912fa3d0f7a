/*
 * Plays a video in a fragment layered over the host activity's current view, and gives the rest of
 * the program static controls for it. createVideo closes any earlier fragment and posts a
 * transaction that adds a new one. onCreateView builds its RelativeLayout, and onStart loads the
 * video and sets up the prepared, error, touch and completion listeners, which report progress
 * through CDAndroidNativeCalls.deliverBundle. The static flags and names set through the setters
 * are read while the view is created and in those callbacks, so they must be set before the
 * fragment's view is built. mLock guards mInstance and mParentActivity, which the static play,
 * pause, seek, query and close methods share.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CDEmbeddedVideoView extends Fragment {
    private static final String ACTION_PLAY = "com.dorralio.nba2km.video.PLAY";

    /**
     * Null until onCreateView runs, which happens some time after createVideo commits. Every
     * static control checks it and does nothing, or returns -1, before then.
     */
    private GLVideoView videoView = null;
    private int duration = 0;
    private boolean hasDuration = false;
    private int position = 0;
    private ImageButton mCrossButton = null;
    /**
     * Set to true only by the completion listener. The touch listener acts only while it is true,
     * and each finishing path clears it, so a finished video reacts to one tap at most.
     */
    private boolean mAdFinished = false;
    /**
     * Saved by onPause and sought back to by onResume, so the video picks up where it stopped
     * after the fragment is paused.
     */
    private int mCurrentPosition = 0;
    private ProgressBar mProgressBar = null;
    private View mBlackView = null;
    /**
     * Filled from the "width" and "height" arguments, not from the display. onStart uses them only
     * to size the cross button.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private Activity mActualParentActivity = null;

    private static final String TAG = CDEmbeddedVideoView.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Three parallel lists shared by all instances: index i in each describes the same chapter.
     * addChapter appends to all three together, which keeps them the same length. Times are in
     * milliseconds.
     */
    private static List<String> chapterTitles = new ArrayList<String>();
    private static List<Integer> chapterStartTimes = new ArrayList<Integer>();
    private static List<Integer> chapterDurations = new ArrayList<Integer>();
    private static CDSurfaceTexture mSurfaceTexture;
    /**
     * Holds the layout built by the most recent onCreateView. onStart adds the cross button to
     * this shared layout rather than to a per-instance one.
     */
    private static RelativeLayout mLayout = null;
    private static StaticLibLoader mParentActivity = null;
    /**
     * The fragment most recently scheduled by createVideo, or null after a close. It is read and
     * written under mLock.
     */
    private static CDEmbeddedVideoView mInstance = null;
    private static Object mLock = new Object();

    /**
     * Chooses the completion flow. When true, a cross button and a tap end the ad and a reward is
     * reported. When false, the video closes itself as soon as it completes. onCreateView also
     * adds the black backdrop only when this is true.
     */
    private static boolean bUseNewCode = false;
    private static String mPlacementName;
    private static String mAdName = null;
    private static String mDeepLinkURL = null;
    private static String mAdTypeName = null;
    /**
     * True by default. When false, onCreateView calls setPlayLocalFile before the path is set.
     */
    private static boolean mFromURL = true;
    /**
     * Set to true in onStart and cleared by resetVideoPlaying on each finish or error path.
     */
    private static boolean bVideoIsPlaying = false;
    private static String mImpressionURL = null;

    /**
     * Values for the "action" key of the bundles that the listeners pass to deliverBundle with
     * code 77.
     */
    public static final int ANDROID_CD_REWARDED_AD_AVAILABILITY_CHANGE = 1;
    public static final int ANDROID_CD_ADS_PLACEMENT_AVAILABLE = 2;
    public static final int ANDROID_CD_ADS_ACTION_STARTED = 3;
    public static final int ANDROID_CD_ADS_ACTION_FINISHED = 4;
    public static final int ANDROID_CD_ADS_ACTION_REWARD = 5;
    public static final int ANDROID_CD_ADS_ACTION_FAILED = 6;
    public static final int ANDROID_NON_CD_ADS_ACTION_FINISHED = 7;
    public static final int ANDROID_NON_CD_ADS_ACTION_READY_TO_FINISH = 8;

    /**
     * Takes seconds and stores milliseconds. For example, startTime 12 becomes 12000. The
     * multiplication is in int, so inputs above 2147483 seconds wrap around.
     */
    public static void addChapter(String chapterTitle, int startTime, int duration) {
        chapterTitles.add(chapterTitle);
        // Convert to Millisecond
        chapterStartTimes.add(startTime * 1000);
        chapterDurations.add(duration * 1000);
    }

    public static void clearChapters() {
        chapterTitles.clear();
        chapterStartTimes.clear();
        chapterDurations.clear();
    }

    /**
     * The parent is read under the lock. Removal, again under the lock, and the isOpen=0 notice run
     * later, on the UI thread. This is a no-op if createVideo never ran.
     */
    public static void closeEmbeddedVideo() {
        synchronized(mLock) {
            Activity parentActivity = mParentActivity;
            if(parentActivity == null) {
                return;
            }

            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized(mLock) {
                        closeInternal();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("isOpen", 0);
                    CDAndroidNativeCalls.deliverBundle(56, bundle);
                }
            });

        }
    }

    /**
     * Runs on the caller's thread. The earlier fragment's removal is committed under mLock first,
     * and the new fragment is added later on the UI thread. A parent activity that is not a
     * StaticLibLoader only produces a log line.
     */
    public static void createVideo(Activity parentActivity, final Bundle extras, final int posX, final int posY, final int width, final int height) {
        if (parentActivity instanceof StaticLibLoader) {
            final StaticLibLoader fragParentActivity = (StaticLibLoader) parentActivity;
            synchronized(mLock) {
                mParentActivity = fragParentActivity;

                // Close an previously instantiated video
                internalCloseEmbeddedVideoView();
            }

            // The new fragment is added into the parent of the activity's current view, using that
            // parent's id as the container. If the parent is not a ViewGroup, nothing is
            // scheduled.
            View fparentView = ((View)fragParentActivity.getCurrentView().getParent());
            if (! (fparentView instanceof ViewGroup)) {
                Log.d(TAG, "playVideo() - no current view or its parent is a viewgroup");
                return;
            }

            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fm = fragParentActivity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    CDEmbeddedVideoView fragment = new CDEmbeddedVideoView();

                    // These extras are written into the caller's Bundle, which becomes the
                    // fragment's arguments. onCreateView and onStart read the position, size and
                    // ACTION keys back from it.
                    extras.putString("ACTION", ACTION_PLAY);
                    extras.putInt("posX", posX);
                    extras.putInt("posY", posY);
                    extras.putInt("width", width);
                    extras.putInt("height", height);
                    fragment.setArguments(extras);
                    ft.add(fparentView.getId(), fragment);
                    ft.commit();

                    // The commit is asynchronous, so mInstance is set before the fragment has a
                    // view. Until onCreateView runs, the static controls see a null videoView.
                    synchronized (getLock()) {
                        setInstance(fragment);
                    }
                }
            });
        } else {
            Log.d(TAG, "playVideo() - parentActivity isn't a StaticLibLoader, this shouldn't be!");
        }
    }

    /**
     * Returns the index of the last chapter whose start is strictly before the current position.
     * The loop stops at the first start not passed, so it relies on ascending start times. With
     * starts 0, 10000 and 25000 and a position of 12000, it returns 1. At position 0 it returns
     * -1, as it does when there is no view.
     */
    private int getCurrentChapter() {
        if(videoView != null) {
            int currentpos = videoView.getCurrentPosition();
            int chapter = -1;
            for(int i=0; i<chapterStartTimes.size(); i++) {
                if(currentpos > chapterStartTimes.get(i)) {
                    chapter = i;
                }
                else {
                    break;
                }
            }
            return chapter;
        }
        else {
            return -1;
        }
    }

    /**
     * Returns -1 when there is no instance or its view has not been created yet.
     */
    public static int getDuration() {
        synchronized(mLock) {
            if (mInstance != null && mInstance.videoView != null) {
                return mInstance.videoView.getDuration();
            }
            return -1;
        }
    }

    public static int getPosition() {
        synchronized(mLock) {
            if (mInstance != null && mInstance.videoView != null) {
                return mInstance.videoView.getCurrentPosition();
            }
            return -1;
        }
    }

    public static CDSurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public static boolean isAdFinished(CDEmbeddedVideoView instance) {
        return instance.mAdFinished;
    }

    /**
     * Takes no lock itself: both callers hold mLock. It schedules the removal of mInstance, and
     * clearing mInstance at once turns the static controls into no-ops.
     */
    private static void internalCloseEmbeddedVideoView() {
        FragmentActivity parentActivity = mParentActivity;
        if(parentActivity == null || mInstance == null) {
            return;
        }

        FragmentManager fm = parentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(mInstance);
        ft.commit();
        mInstance = null;
    }

    /**
     * Reads the flag without mLock.
     */
    public static boolean isPlaying() {
        return bVideoIsPlaying;
    }

    public static View getBlackView(CDEmbeddedVideoView obj) {
        return obj.mBlackView;
    }

    public static ImageButton getCrossButton(CDEmbeddedVideoView obj) {
        return obj.mCrossButton;
    }

    public static ProgressBar getProgressBar(CDEmbeddedVideoView obj) {
        return obj.mProgressBar;
    }

    public static GLVideoView getVideoView(CDEmbeddedVideoView obj) {
        return obj.videoView;
    }

    public static void setAdFinished(CDEmbeddedVideoView obj, boolean bIsFinished) {
        obj.mAdFinished = bIsFinished;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static boolean isUseNewCode() {
        return bUseNewCode;
    }

    public static void pause() {
        synchronized(mLock) {
            if (mInstance != null && mInstance.videoView != null) {
                mInstance.videoView.pause();
            }
        }
    }

    public static void play() {
        synchronized(mLock) {
            if (mInstance != null && mInstance.videoView != null) {
                Log.d(TAG, "$$$ mInstance is not null and mInstance.videoView is not null!! $$$");
                mInstance.videoView.start();
            }
        }
    }

    public static String getAdName() {
        return mAdName;
    }

    public static String getAdTypeName() {
        return mAdTypeName;
    }

    public static String getDeepLinkURL() {
        return mDeepLinkURL;
    }

    public static void seek(int amountMsec) {
        synchronized(mLock) {
            if (mInstance != null && mInstance.videoView != null) {
                mInstance.videoView.seekTo(amountMsec);
            }
        }
    }

    /**
     * Also turns on the new-code flow. Call it before createVideo, because onCreateView reads
     * bUseNewCode and mFromURL.
     */
    public static void setAdPlacementName(String strAdTypeName, String strAdName, String strPlacementName, String strDeepLinkURL, String strImpressionURL, boolean bIsVideoURL) {
        bUseNewCode = true;
        mAdTypeName = strAdTypeName;
        mAdName = strAdName;
        mPlacementName = strPlacementName;
        mDeepLinkURL = strDeepLinkURL;
        mFromURL = bIsVideoURL;
        mImpressionURL = strImpressionURL;
    }

    public static void setPlacementName(String strPlacementName) {
        mPlacementName = strPlacementName;
    }

    public static void setSurfaceTexture(CDSurfaceTexture androidSurfaceTexture) {
        mSurfaceTexture = androidSurfaceTexture;
    }

    /**
     * Unlike setAdPlacementName, this can switch the new-code flow off again.
     */
    public static void setToPlayNewPlayer(boolean bIsToPlayNewPlayer) {
        bUseNewCode = bIsToPlayNewPlayer;
    }

    public static void setVideoPathToURL(boolean bIsVideoPathToURL)
    {
        mFromURL = bIsVideoPathToURL;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Context context = getActivity();

        videoView = new GLVideoView(context);
        mBlackView = new View(context);

        RelativeLayout.LayoutParams blackParams;

        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        // Must run before onStart calls setVideoPath, which happens later in the fragment
        // lifecycle.
        if(!mFromURL) {
            videoView.setPlayLocalFile();
        }
        // The shared texture is handed over here, and onStart clears both this view's and the
        // static reference. After that, getSurfaceTexture returns null until setSurfaceTexture is
        // called again.
        videoView.setSurfaceTexture(mSurfaceTexture);

        Bundle extras = getArguments();
        int posX, posY, width, height;
        // posX and posY are read but take no part in the layout. The video fills the parent's
        // width and is centred.
        posX = extras.getInt("posX", -1);
        posY = extras.getInt("posY", -1);
        width = extras.getInt("width", -1);
        height = extras.getInt("height", -1);
        mScreenWidth = width;
        mScreenHeight = height;

        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mProgressBar = new ProgressBar(getActivity());
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar.setVisibility(View.GONE);

        mLayout = new RelativeLayout(getActivity());
        blackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The black backdrop stretches from the parent's top to its bottom behind the video. In
        // the other flow, mBlackView is created but never added to the layout, so later visibility
        // changes on it show nothing.
        if(bUseNewCode) {
            mBlackView.setBackgroundColor(Color.BLACK);
            blackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            blackParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mLayout.setGravity(Gravity.CENTER);
            mLayout.addView(mBlackView, blackParams);
        }
        // Added after the backdrop so that the video and progress bar are drawn above it.
        mLayout.addView(videoView, videoParams);
        mLayout.addView(mProgressBar, progressParams);

        return mLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is read before pausing so that onResume can seek back to it.
        mCurrentPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.seekTo(mCurrentPosition);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // The saved "Position" is read back in onViewStateRestored, which seeks the view to
            // it.
            outState.putInt("Position", videoView.getCurrentPosition());
            videoView.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle extras;
        if(mCrossButton != null) {
            // Set up already: a start after a stop (back from the background) keeps the video,
            // its cross and its state as they are.
            return;
        }
        // The first start after onCreateView performs the one-time setup: cross button, video path
        // and listeners.
        if(videoView != null) {

            // Stays true until resetVideoPlaying runs after finish or error handling.
            bVideoIsPlaying = true;
            mSurfaceTexture = null;
            videoView.setSurfaceTexture(null);

            mCrossButton = new ImageButton(videoView.getContext());
            // The image is looked up by name at run time. getIdentifier returns 0 when the package
            // has no mipmap named "xmark".
            mCrossButton.setImageResource(getContext().getResources().getIdentifier("xmark", "mipmap", getContext().getPackageName()));
            mCrossButton.setVisibility(View.GONE);
            mCrossButton.setBackgroundColor(Color.TRANSPARENT);
            // The cross is sized at 10% of the passed width and height. For example, 1920 by 1080
            // gives 192 by 108. Missing arguments default to -1, and (int)(-0.1) gives a size of 0
            // by 0.
            RelativeLayout.LayoutParams crossButtonParams = new RelativeLayout.LayoutParams((int)(0.1 * mScreenWidth), (int)(0.1 * mScreenHeight));
            mLayout.addView(mCrossButton, crossButtonParams);

            mProgressBar.setVisibility(View.VISIBLE);

            extras = getArguments();
            String action = extras.getString("ACTION");
            // The focused view is blacked out while loading. onPrepared sets it back to
            // transparent.
            if(getActivity().getWindow().getCurrentFocus() != null) {
                getActivity().getWindow().getCurrentFocus().setBackgroundColor(Color.BLACK);
            }


            // createVideo always stores ACTION_PLAY under "ACTION", so fragments it creates always
            // take this branch.
            if(action.equals(ACTION_PLAY)) {
                String videoURL = extras.getString("url");
                int startAt = extras.getInt("startAt");

                videoView.setVideoPath(videoURL);
                mBlackView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);

                mLayout.bringToFront();

                extras = new Bundle();
                extras.putInt("isOpen", 1);
                // Reports that the video is open with code 56. closeEmbeddedVideo sends the
                // matching isOpen=0.
                CDAndroidNativeCalls.deliverBundle(56, extras);

                // Once the media is ready: hides the spinner, starts playback, clears the focus
                // blackout, reports STARTED and, in the new-code flow, requests the impression URL
                // if one is set.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { // Implement on PrepareListener
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        getProgressBar(CDEmbeddedVideoView.this).setVisibility(View.GONE);
                        getVideoView(CDEmbeddedVideoView.this).start(); // Start Video
                        if(getActivity().getWindow().getCurrentFocus() != null) {
                            getActivity().getWindow().getCurrentFocus().setBackgroundColor(Color.TRANSPARENT);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putInt("action", ANDROID_CD_ADS_ACTION_STARTED);
                        CDAndroidNativeCalls.deliverBundle(77, bundle);

                        if(isUseNewCode()) {
                            // Null and empty impression URLs are both skipped.
                            if(getImpressionURL() != null && getImpressionURL().length() > 0) {
                                // The request runs on its own thread because Android does not
                                // allow network calls on the main thread.
                                Thread connectionThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HttpURLConnection conn = null;
                                        try {
                                            URL url =  new URL(getImpressionURL());
                                            conn = (HttpURLConnection)url.openConnection();
                                            // Only the status code is read. The body is ignored,
                                            // and the connection is released in finally even when
                                            // opening or sending throws.
                                            conn.getResponseCode(); // sends the request
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if(conn != null) {
                                                conn.disconnect();
                                            }
                                        }
                                    }
                                });
                                connectionThread.start();
                            }
                        }
                    }
                });

                // Hides every view, reports FAILED with the player's what and extra codes as
                // strings, then schedules the close.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() { // Implement on ErrorListener.
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        getProgressBar(CDEmbeddedVideoView.this).setVisibility(View.GONE);
                        getBlackView(CDEmbeddedVideoView.this).setVisibility(View.GONE);
                        getVideoView(CDEmbeddedVideoView.this).setVisibility(View.GONE);

                        Bundle bundle = new Bundle();
                        bundle.putInt("action", ANDROID_CD_ADS_ACTION_FAILED);
                        bundle.putString("errorPlace", "videoView:ErrorListener");
                        bundle.putString("errorCode", String.valueOf(what));
                        bundle.putString("errorMessage", String.valueOf(extra));
                        CDAndroidNativeCalls.deliverBundle(77, bundle);

                        resetVideoPlaying();
                        closeEmbeddedVideo();
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call the completion listener.
                        return true;
                    }
                });

                // Every touch is consumed. Touches do something only after completion has set
                // mAdFinished.
                videoView.setOnTouchListener(new View.OnTouchListener() { // Implement on TouchListener
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if(isAdFinished(CDEmbeddedVideoView.this)) {
                            if(isUseNewCode()) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("action", ANDROID_CD_ADS_ACTION_FINISHED);
                                CDAndroidNativeCalls.deliverBundle(77, bundle);

                                // Any non-null deep-link URL counts, including an empty one.
                                boolean bDeepLink =  getDeepLinkURL() != null ? true : false;

                                bundle = new Bundle();
                                bundle.putInt("action", ANDROID_CD_ADS_ACTION_REWARD);
                                bundle.putBoolean("deepLink", bDeepLink);
                                bundle.putBoolean("screenClicked", true);
                                bundle.putString("name", getAdName());
                                bundle.putString("adTypeName", getAdTypeName());
                                bundle.putString("placementName", getPlacementName());
                                bundle.putString("deeplinkURL", getDeepLinkURL());

                                CDAndroidNativeCalls.deliverBundle(77, bundle);

                            }

                            // This path hides the backdrop and resets the flags but does not close
                            // the fragment.
                            getBlackView(CDEmbeddedVideoView.this).setVisibility(View.GONE);
                            setAdFinished(CDEmbeddedVideoView.this, false);
                            resetVideoPlaying();
                        }

                        return true;
                    }
                });

                // Marks the ad finished first, so that in the new-code flow a later tap on the
                // video is handled by the touch listener.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        setAdFinished(CDEmbeddedVideoView.this, true);

                        Log.d(getLogTag(), "$$$ VideoView.setOnCompletionListener() is called. Video is completed and bUseNewCode = " + isUseNewCode() + " mPlacementName = " + getPlacementName());

                        // Old flow order: READY_TO_FINISH is sent, the flags are reset, then the
                        // close is posted to the UI thread. FINISHED is therefore delivered before
                        // the fragment is removed and before isOpen=0 is sent.
                        if(!isUseNewCode()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("action", ANDROID_NON_CD_ADS_ACTION_READY_TO_FINISH);
                            CDAndroidNativeCalls.deliverBundle(77, bundle);

                            getBlackView(CDEmbeddedVideoView.this).setVisibility(View.GONE);
                            setAdFinished(CDEmbeddedVideoView.this, false);
                            resetVideoPlaying();

                            closeEmbeddedVideo();

                            bundle = new Bundle();
                            bundle.putInt("action", ANDROID_NON_CD_ADS_ACTION_FINISHED);
                            CDAndroidNativeCalls.deliverBundle(77, bundle);
                        }
                        else {
                            // New flow: the cross appears only now, and tapping it sends FINISHED
                            // followed by REWARD.
                            getCrossButton(CDEmbeddedVideoView.this).setVisibility(View.VISIBLE);
                            getCrossButton(CDEmbeddedVideoView.this).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("action", ANDROID_CD_ADS_ACTION_FINISHED);
                                    CDAndroidNativeCalls.deliverBundle(77, bundle);

                                    bundle = new Bundle();
                                    bundle.putInt("action", ANDROID_CD_ADS_ACTION_REWARD);
                                    // A cross tap always reports deepLink and screenClicked as
                                    // false, unlike a tap on the video itself.
                                    bundle.putBoolean("deepLink", false);
                                    bundle.putBoolean("screenClicked", false);
                                    bundle.putString("name", getAdName());
                                    bundle.putString("adTypeName", getAdTypeName());
                                    bundle.putString("placementName", getPlacementName());
                                    CDAndroidNativeCalls.deliverBundle(77, bundle);

                                    getBlackView(CDEmbeddedVideoView.this).setVisibility(View.GONE);
                                    setAdFinished(CDEmbeddedVideoView.this, false);
                                    resetVideoPlaying();
                                }
                            });
                        }
                    }
                });
            }
        } else {
            Log.e(TAG, "DID NOT find videoView");
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null bundle means a fresh start with no saved position, so no seek is done.
        if(savedInstanceState != null) {
            position = savedInstanceState.getInt("Position");
            videoView.seekTo(position);
        }
    }
    public static Object getLock() {
        return mLock;
    }

    public static String getPlacementName() {
        return mPlacementName;
    }

    public static String getImpressionURL() {
        return mImpressionURL;
    }

    /**
     * Clears the flag that isPlaying reports. Each finish and error path calls it.
     */
    public static void resetVideoPlaying() { bVideoIsPlaying = false; }

    /**
     * Writes without taking a lock. createVideo calls it while holding getLock().
     */
    public static void setInstance(CDEmbeddedVideoView instance) { mInstance = instance; }

    /**
     * Takes no lock itself. closeEmbeddedVideo calls it from the UI thread, holding mLock.
     */
    public static void closeInternal() { internalCloseEmbeddedVideoView(); }
}
