/*
 * Packs many unrelated deferred jobs into one Runnable. The object to act on is stored with an
 * integer selector, and run casts the object to the type that selector expects and calls into it.
 * A caller builds an instance with a matching pair and hands it to a thread, handler or executor.
 * Instances share no state, and each run acts only on its own target. Some branches do their work
 * inline: restoring app locales, recreating an activity on different platform versions, counting
 * down codec flushes, or persisting a queued string list.
 */
package androidx.activity

import actions.DeferredAction

import analytics.AnalyticsCollector
import analytics.EventDispatch

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import appcompat.AppDelegate
import appcompat.AppDelegateImpl
import appcompat.LocaleListCalls
import appcompat.LocaleManagerCalls

import codec.CodecCallback

import com.chartboost.sdk.impl.c_2
import com.chartboost.sdk.impl.hc
import com.chartboost.sdk.impl.lc
import com.chartboost.sdk.impl.u8_2
import com.google.android.exoplayer2.drm.a_2
import com.google.firebase.messaging.b0_2
import com.google.firebase.messaging.e0_2
import com.ironsource.a7_2
import com.ironsource.adapters.vungle.interstitial.VungleInterstitialAdapter
import com.ironsource.adapters.vungle.rewardedvideo.VungleRewardedVideoAdapter
import com.ironsource.kc
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.testSuite.TestSuiteActivity
import com.ironsource.o9_2
import com.ironsource.xb
import com.unity3d.ads.IUnityAdsTokenListener
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.vungle.ads.n0_2
import com.vungle.ads.s0_2

import dispatch.IndexedTask

import executors.TaskExecutor

import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch

import locales.LocaleListWrapper
import locales.LocaleSupport
import locales.PlatformLocaleList

import prefs.PreferenceQueue

import recreation.ActivityRecreator
import recreation.RecreationCallbacks

import release.ReleaseToken

import render.RenderUpdate

import state.StateController

import storage.LocaleStorage

import work.WorkScheduler

/**
 * target must have the type that the taskId branch casts to. A mismatch throws ClassCastException
 * when run executes, not when the instance is built.
 */
class b_2(@JvmField val target: Any, @JvmField val taskId: Int) : Runnable {

    override fun run()
    {
        // Selectors 0 through 28 each have a branch, and any other value, including a negative
        // one, reaches the else branch. The branch order does not matter because every constant is
        // distinct.
        when (taskId) {
            0 -> (target as j_2).invalidateMenu()
            1 -> l_2.a(target as l_2)
            2 -> (target as p_2).b()
            3 -> {
                val context = target as Context
                // Below Android 13 this block is skipped, but localesStored is still set to true
                // at the end.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val componentName = ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService")
                    // Runs only while the holder component is not enabled. Enabling it at the end
                    // stops later runs from repeating this block.
                    if (context.packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        val localeListCompat: LocaleListWrapper
                        // When locale support is available, the current app locales come from the
                        // system locale service, reached through a live delegate. Otherwise the
                        // stored list is used, or DEFAULT when nothing is stored.
                        if (LocaleSupport.isAvailable()) {
                            // Locale service of the first live delegate that has a context
                            var localeManager: Any? = null
                            // Delegates are held weakly, so cleared references are skipped. If no
                            // live delegate has a context, DEFAULT is used.
                            for (reference in AppDelegate.activeDelegates as Iterable<WeakReference<*>>) {
                                val delegate = reference.get() as AppDelegate? ?: continue
                                val delegateContext = (delegate as AppDelegateImpl).context
                                if (delegateContext != null) {
                                    localeManager = delegateContext.getSystemService("locale")
                                    break
                                }
                            }
                            if (localeManager != null) {
                                val list = LocaleManagerCalls.getApplicationLocales(localeManager)
                                localeListCompat = LocaleListWrapper(PlatformLocaleList(list))
                            } else {
                                localeListCompat = LocaleListWrapper.DEFAULT
                            }
                        } else {
                            localeListCompat = AppDelegate.storedLocales ?: LocaleListWrapper.DEFAULT
                        }
                        // Stored language tags are copied into the system service only when the
                        // current list is empty, so locales the system already holds are not
                        // overwritten.
                        if ((localeListCompat.impl as PlatformLocaleList).localeList.isEmpty) {
                            val languageTags = LocaleStorage.readLanguageTags(context)
                            val localeManager = context.getSystemService("locale")
                            if (localeManager != null) {
                                LocaleManagerCalls.setApplicationLocales(localeManager, LocaleListCalls.forLanguageTags(languageTags))
                            }
                        }
                        // DONT_KILL_APP keeps the process running while the component state
                        // changes.
                        context.packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                    }
                }
                AppDelegate.localesStored = true
            }
            5 -> c_2.a(target as c_2)
            4 -> {
                val activity = target as Activity
                // A finishing activity is left alone.
                if (!activity.isFinishing) {
                    val sdkInt = Build.VERSION.SDK_INT
                    // From Android 9 onward the platform recreate is called directly.
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        activity.recreate()
                    } else {
                        // On API 26 and 27 the relaunch method must exist, while on older levels
                        // only a stop method is required. Example: API 27 with relaunchMethod null
                        // fails the check and ends in the plain recreate at the bottom.
                        val isLegacy = sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1
                        val relaunchMethod = ActivityRecreator.relaunchMethod
                        if ((!isLegacy || relaunchMethod != null) &&
                                (ActivityRecreator.performStopMethod != null || ActivityRecreator.performStopLegacyMethod != null)) {
                            try {
                                // Token and main thread are read by reflection. If either is null,
                                // or anything in this block throws, control falls through to the
                                // plain recreate below.
                                val token = ActivityRecreator.tokenField.get(activity)
                                if (token != null) {
                                    val activityThread = ActivityRecreator.mainThreadField.get(activity)
                                    if (activityThread != null) {
                                        val application = activity.application
                                        val callbacks = RecreationCallbacks(activity)
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        val handler = ActivityRecreator.mainHandler
                                        // This task is posted before the recreation starts, so it
                                        // is queued ahead of the task posted in finally.
                                        handler.post(IndexedTask(callbacks, token, 2))
                                        try {
                                            if (!isLegacy) {
                                                activity.recreate()
                                            } else {
                                                // API 26/27: relaunch through the activity thread
                                                relaunchMethod.invoke(activityThread, token, null, null, 0, false, null, null, false, false)
                                            }
                                        } finally {
                                            // Because this post is in finally, it happens even
                                            // when recreate or the reflective call throws. That
                                            // throwable then reaches the outer catch.
                                            handler.post(IndexedTask(application, callbacks, 3))
                                        }
                                        // Returning here skips the fallback recreate, so the
                                        // activity is recreated only once on this path.
                                        return
                                    }
                                }
                            } catch (ignored: Throwable) {
                            }
                        }
                        activity.recreate()
                    }
                }
            }
            6 -> hc.a(target as hc)
            7 -> (target as lc).requestLayout()
            8 -> u8_2.a(target as u8_2)
            9 -> {
                val scheduler = target as WorkScheduler
                // The new task goes to the scheduler's executor instead of running on this thread.
                val runnable = b0_2(scheduler, 7)
                (scheduler.executor as TaskExecutor).execute(runnable)
            }
            10 -> {
                val action = target as DeferredAction
                action.perform()
            }
            11 -> {
                val collector = target as AnalyticsCollector
                // The same time value is used for the event and for its dispatch object. The
                // listeners are released only after the event has been sent.
                val eventTime = collector.currentEventTime()
                collector.sendEvent(eventTime, 1028, EventDispatch(eventTime, 2))
                collector.listeners.release()
            }
            12 -> {
                val token = target as ReleaseToken
                // The released flag makes this branch idempotent, so a second run does nothing. A
                // null listener skips only the callback: the token is still removed from its
                // owner's pending set and marked released.
                if (!token.released) {
                    val listener = token.listener
                    if (listener != null) {
                        listener.onRelease(token.payload)
                    }
                    token.owner.pending.remove(token)
                    token.released = true
                }
            }
            13 -> (target as a_2).d(null)
            14 -> {
                val callback = target as CodecCallback
                val lock = callback.lock
                synchronized(lock) {
                    // After shutdown the counter is not touched.
                    if (!callback.shutDown) {
                        // Only the run that brings the counter to exactly zero flushes. Example:
                        // with 2 pending, the first run leaves 1 and does nothing, and the second
                        // leaves 0 and calls flushInternal. A third run would leave -1 and store
                        // an IllegalStateException instead.
                        val count = --callback.pendingFlushCount
                        if (count <= 0L) {
                            if (count < 0L) {
                                val exception = IllegalStateException()
                                // Re-entering a monitor the thread already holds is allowed, so
                                // this nested block does not wait.
                                synchronized(callback.lock) {
                                    callback.internalException = exception
                                }
                            } else {
                                callback.flushInternal()
                            }
                        }
                    }
                }
            }
            15 -> (target as RenderUpdate).apply()
            16 -> {
                val controller = target as StateController
                controller.update(false)
            }
            17 -> {
                val persisted = target as PreferenceQueue
                // Holding the queue's lock stops the list from changing while it is joined. Each
                // entry is followed by the separator, so entries a and b with a comma separator
                // are stored as a,b, with a trailing comma.
                synchronized(persisted.queue) {
                    val editor = (persisted.preferences as SharedPreferences).edit()
                    val key = persisted.key
                    val builder = StringBuilder()
                    for (entry in persisted.queue) {
                        builder.append(entry)
                        builder.append(persisted.separator)
                    }
                    // commit writes synchronously on the calling thread before returning.
                    editor.putString(key, builder.toString()).commit()
                }
            }
            18 -> {
                val request = target as e0_2
                // The warning includes the action of the intent that was still being processed,
                // and the request's result is then completed with null.
                Log.w("FirebaseMessaging",
                        "Service took too long to process intent: " + request.a.action + " finishing.")
                request.b.trySetResult(null)
            }
            19 -> VungleInterstitialAdapter.a(target as n0_2)
            20 -> VungleRewardedVideoAdapter.a(target as s0_2)
            21 -> {
                val latch = target as CountDownLatch
                // Threads waiting on the latch resume once its count reaches zero. Further
                // countDown calls at zero have no effect.
                latch.countDown()
            }
            22 -> (target as kc).f = true
            23 -> (target as a7_2).onUIReady()
            24 -> (target as kc.b).onUIReady()
            25 -> LevelPlayNativeAd.d(target as LevelPlayNativeAd)
            26 -> (target as o9_2).F()
            27 -> {
                val testSuite = target as xb
                val container = testSuite.c
                // Child views are cleared first. The view itself is then detached from the
                // activity's container, but only if that activity has not been garbage-collected.
                if (container != null) {
                    container.removeAllViews()
                }
                val activity = testSuite.a.get() as TestSuiteActivity?
                if (activity != null) {
                    val activityContainer = activity.container
                    if (activityContainer != null) {
                        activityContainer.removeView(testSuite.c)
                    }
                }
                // This is cleared last because the removeView call above still needs the
                // reference.
                testSuite.c = null
            }
            28 -> UnityAdsImplementation.a(target as IUnityAdsTokenListener)
            else -> BiddingBaseManager.a(target as BiddingBaseManager)
        }
    }
}
