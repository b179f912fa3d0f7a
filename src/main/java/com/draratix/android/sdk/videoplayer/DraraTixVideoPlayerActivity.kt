/*
 * Hosts a video ad: reads the video URL from the launching intent, installs a fragment factory
 * built from it and adds one VideoPlayerFragment to the layout. Pauses and later resumes launch
 * main-thread coroutines that report BACKGROUNDED or INPROGRESS to the active session's ad
 * progress tracker, if one exists. onDestroy cancels the scope, dropping pending updates.
 */
package com.draratix.android.sdk.videoplayer

import adsession.AdSessionRegistry

import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit

import playback.VideoPlayerFragment
import playback.VideoPlayerFragmentFactory

import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdProgressState
import com.draratix.android.sdk.utility.DraraTixLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * Activity for playing video ads.
 */
class DraraTixVideoPlayerActivity : FragmentActivity(),CoroutineScope {
    private val scope = MainScope()
    private var firstResume = true
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        val url = intent.getStringExtra("com.draratix.android.VIDEO_URL")
        if (url == null) {
            DraraTixLog.d("URL argument was not passed to DraraTixVideoPlayerActivity")
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        // The factory must be set before super.onCreate, because fragments restored during that
        // call are instantiated through it.
        supportFragmentManager.fragmentFactory = VideoPlayerFragmentFactory(url)
        super.onCreate(savedInstanceState)
        // A recreated activity is finished instead of resuming playback, though the rest of this
        // setup still runs.
        if (savedInstanceState != null) {
            finish()
        }

        setContentView(R.layout.draratix_video_layout)
        // The tag lookup keeps a second player fragment from being added when one already exists.
        if (supportFragmentManager.findFragmentByTag(VideoPlayerFragment::class.java.simpleName) == null) {
            val videoFragment =
                supportFragmentManager.fragmentFactory.instantiate(
                    VideoPlayerFragment::class.java.classLoader!!,
                    VideoPlayerFragment::class.java.name
                )

            supportFragmentManager.commit {
                add(R.id.draratix_video_player_parent, videoFragment, VideoPlayerFragment::class.java.simpleName)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onPause() {
        super.onPause()
        // A pause caused by finishing is not reported as backgrounding.
        if (!isFinishing) {
            launch {
                AdSessionRegistry.activeSession?.viewController
                    ?.adProgressTracker?.updateAdProgressState(AdProgressState.BACKGROUNDED)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows creation, so only later resumes, after a pause, report the ad
        // as in progress.
        if (firstResume) {
            firstResume = false
        } else {
            launch {
                AdSessionRegistry.activeSession?.viewController
                    ?.adProgressTracker?.updateAdProgressState(AdProgressState.INPROGRESS)
            }
        }
    }
}
