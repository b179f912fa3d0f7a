/*
 * Runs one of many unrelated callbacks on whatever thread executes it. It picks the branch by the
 * integer kind and reads its inputs from the three untyped slots first, second and third. Callers
 * build an instance with one of the constructors, which put the arguments into those slots, and
 * then hand it to an executor or handler; run casts each slot back to the type its branch expects.
 * Some branches chain further work: CALL_AND_POST_RESULT posts a new DELIVER_RESULT instance, and
 * ENQUEUE_REPORT blocks the running thread for a computed delay. Several branches lock a shared
 * object before changing it.
 */
package app.dispatch

import android.content.ContentValues
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.fragment.app.l_2
import androidx.fragment.app.m_2
import androidx.fragment.app.o1_2
import androidx.fragment.app.w0_2
import androidx.work.impl.WorkDatabase
import androidx.work.s_2
import androidx.work.t_2

import com.adcolony.sdk.a1_2
import com.adcolony.sdk.g1_2
import com.adcolony.sdk.j0_2
import com.adcolony.sdk.j1_2
import com.adcolony.sdk.l3_2
import com.adcolony.sdk.n_2
import com.adcolony.sdk.o_2
import com.adcolony.sdk.q1_2
import com.adcolony.sdk.r0_2
import com.adcolony.sdk.r1_2
import com.adcolony.sdk.u2_2
import com.adcolony.sdk.x1_2
import com.adcolony.sdk.y0_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.common.LocalTestingException

import e2.c0_2
import e2.y_2

import j.t3_2

import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONObject

import oblanex.d0_2
import oblanex.e2_2
import oblanex.v0_2

/**
 * Runnable whose work is chosen by [kind]; [first], [second] and [third]
 * hold the arguments of that task.
 */
class TaskRunnable : Runnable {
    /**
     * Selects the branch of run. It is mutable and is read only when run starts, so any change
     * made before then alters what runs. A value without a matching constant falls to the else
     * branch.
     */
    @JvmField
    var kind: Int
    /**
     * The three slots carry no type information and each branch casts them, so a slot holding the
     * wrong type for its kind fails with ClassCastException when run executes.
     */
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    val third: Any?

    constructor(third: Any?, first: Any?, second: Any?, kind: Int) {
        // Parameters arrive as (third, first, second, kind) but are stored by name, so the
        // argument order differs from the slot order; CALL_AND_POST_RESULT relies on this to build
        // a DELIVER_RESULT instance.
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }
    /**
     * Takes the slots in their natural order; marker is not stored and only makes this overload
     * distinct from the one above.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int, marker: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Fixes the kind to AD_REQUEST_FILLED and puts the message, the ad and the listener in the
     * slots that branch reads.
     */
    constructor (message: g1_2, ad: n_2, listener: o_2) {
        kind = AD_REQUEST_FILLED
        first = message
        second = ad
        third = listener
    }

    /**
     * Fixes the kind to ENQUEUE_REPORT; the queue goes to third and the report to first, matching
     * the casts in that branch.
     */
    constructor(queue: z5.c_2, report: u5.a_2, source: TaskCompletionSource<*>) {
        kind = ENQUEUE_REPORT
        first = report
        second = source
        third = queue
    }

    override fun run() {
        // Most branches return normally after their work; MA_REMOVE_TASK and DISPATCH_MESSAGE can
        // also leave early with return.
        when (kind) {
            (DELIVER_TYPEFACE) -> {
                val holder: g7.c_2 = first as g7.c_2
                val typeface: Typeface = second as Typeface
                // A null b on the holder means the typeface is dropped without any call.
                val callback = holder.b as androidx.activity.result.h_2?
                callback?.e(typeface)
            }

            (DELIVER_RESULT) -> {
                val objectCallback: h0.a_2<Any?> = first as h0.a_2<Any?>
                // second may be null and is passed to accept as it is, which is how
                // CALL_AND_POST_RESULT delivers a failed call.
                objectCallback.accept(second)
            }

            (CALL_AND_POST_RESULT) -> {
                // A failed call still delivers a null result to the callback.
                var result: Any? = null
                // Any Exception from the cast or from call is swallowed and leaves result at null;
                // Errors still propagate.
                try {
                    val callable: Callable<*> = first as Callable<*>
                    result = callable.call()
                } catch (e: Exception) {
                }

                val objectCallback: h0.a_2<Any?> = second as h0.a_2<Any?>
                val handler: Handler = third as Handler
                // Through the (third, first, second) constructor, this runnable becomes third, the
                // callback first and the result second, which is the layout DELIVER_RESULT reads.
                // The callback therefore runs on the handler's thread, not on this one.
                handler.post(TaskRunnable(this, objectCallback, result, DELIVER_RESULT))
            }

            (COMPLETE_RUNNING_OPERATION) -> {
                // Removal and the m_2.j call happen only while the operation is still in the list,
                // so running this twice for the same operation calls m_2.j once.
                val running: MutableList<o1_2?> = first as MutableList<o1_2?>
                val operation: o1_2? = second as o1_2?
                if (running.contains(operation)) {
                    running.remove(operation)
                    m_2.j(operation)
                }
            }

            (TRANSITION_COMPLETED) -> {
                val lifecycleImpl: l_2 = first as l_2
                // a() runs before the verbose check, so completion happens whether or not logging
                // is enabled.
                lifecycleImpl.a()
                if (w0_2.D(Log.VERBOSE)) {
                    Log.v("FragmentManager", "Transition for operation " + (second as o1_2?) + "has completed")
                }
            }

            (REPORT_EXECUTED) -> {
                // Defaults to true when the future cannot be read.
                var needsReschedule = true
                val needsRescheduleFuture: g5.c_2<*> = third as g5.c_2<*>
                try {
                    // A failed cast here is not caught; only interruption or a failed future keeps
                    // the default of true.
                    needsReschedule = needsRescheduleFuture.get() as Boolean
                } catch (e: InterruptedException) {
                } catch (e: ExecutionException) {
                }
                val workSpecId: String = second as String
                val executionListener: s1.a_2 = first as s1.a_2
                // The listener receives the id together with the flag, whatever the outcome of the
                // future.
                executionListener.b(workSpecId, needsReschedule)
            }

            (START_WORK) -> {
                val metadataFuture: g5.c_2<*> = first as g5.c_2<*>
                val workState: c2.j_2<Any?> = second as c2.j_2<Any?>
                val worker: s1.l_2 = third as s1.l_2
                try {
                    // get blocks until the metadata future finishes. If that future failed or was
                    // cancelled, the throw skips startWork and goes to workState.i.
                    metadataFuture.get()
                    t_2.m().i(s1.l_2.u, String.format("Starting work for %s", worker.f.c))
                    // The started future is kept on the worker in s before it is handed to
                    // workState, so the worker can reach it later.
                    worker.s = worker.g.startWork()
                    workState.j(worker.s)
                } catch (t: Throwable) {
                    workState.i(t)
                }
            }

            (READ_WORK_RESULT) -> {
                val blockingWork: c2.j_2<*> = first as c2.j_2<*>
                val id: String? = second as String?
                val worker: s1.l_2 = third as s1.l_2
                try {
                    // get blocks until the worker's future completes, and its value is stored on
                    // the worker only when it is not null.
                    val result: s_2? = blockingWork.get() as s_2?
                    if (result == null) {
                        t_2.m().l(s1.l_2.u,
                             String.format("%s returned a null result. Treating it as a failure.",
                                worker.f.c))
                    } else {
                        t_2.m().i(s1.l_2.u, String.format("%s returned a %s result.", worker.f.c, result))
                        worker.i = result
                    }
                } catch (e: CancellationException) {
                    t_2.m().p(s1.l_2.u, String.format("%s was cancelled", id), e)
                } catch (e: InterruptedException) {
                    t_2.m().l(s1.l_2.u,
                         String.format("%s failed because it threw an exception/error", id),
                        e)
                } catch (e: ExecutionException) {
                    t_2.m().l(s1.l_2.u,
                         String.format("%s failed because it threw an exception/error", id),
                        e)
                } finally {
                    // worker.c() runs after every outcome: a result, a null result, cancellation,
                    // interruption or failure.
                    worker.c()
                }
            }
            (TRACK_CONSTRAINED_WORK) -> {
                val database: WorkDatabase = first as WorkDatabase
                val workSpecId: String = second as String
                val dispatcher: z1.c_2 = third as z1.c_2
                // Looks up the spec by id; a missing spec, or one for which b() is false, leaves
                // the dispatcher unchanged.
                val workSpec = database.n().h(workSpecId)
                // Only work with constraints is tracked.
                if (workSpec != null && workSpec.b()) {
                    // All three updates happen under dispatcher.d, so the map g, the collection h
                    // and the call to dispatcher.i.b change together. The whole of h is passed
                    // each time, not just the new spec.
                    synchronized(dispatcher.d) {
                        dispatcher.g.put(workSpecId, workSpec)
                        dispatcher.h.add(workSpec)
                        dispatcher.i.b(dispatcher.h)
                    }
                }
            }
            (STS) -> {
                val internTracker: s1.j_2 = first as s1.j_2
                val action: String = second as String
                internTracker.f.f(action, third as f.e_2)
            }
            (REMOVE_AD) -> {
                val applicationContext: Context = g5.a_2.a
                // When the application context is a j0_2, the ad is removed through t3_2.h with a
                // new a1_2 and the id in second. Otherwise the listener is told the ad closed and
                // is then cleared so it is not told again, the ad's b() runs, its entry keyed by g
                // leaves the shared map, and the flag A is reset.
                if (applicationContext is j0_2) {
                    t3_2.h(applicationContext, a1_2(), second as String)
                } else {
                    val expiredAd: n_2 = third as n_2
                    val listener: o_2? = expiredAd.a
                    if (listener != null) {
                        listener.onClosed(expiredAd)
                        expiredAd.a = null
                    }
                    expiredAd.b()
                    (g5.a_2.g().k().d as ConcurrentHashMap<Any, Any>).remove(expiredAd.g)
                    g5.a_2.g().A = false
                }
                // This part runs in both cases above: a non-null controller is passed to the t3_2
                // in first and then cleared from the ad.
                val expiredAd: n_2 = third as n_2
                val controller: r0_2? = expiredAd.c
                if (controller != null) {
                    val modularManager: t3_2 = first as t3_2
                    modularManager.j(controller)
                    expiredAd.c = null
                }

            }
            (AD_REQUEST_FILLED) -> {
                val response: a1_2 = (first as g1_2).b
                val ad: n_2 = second as n_2
                // A session is built from the "iab" object only when the ad has none yet and f()
                // on that object is false, so an existing session is kept.
                if (ad.e == null) {
                    val iab: a1_2 = response.n("iab")
                    if (!iab.f()) {
                        ad.e = u2_2(iab, ad.g)
                    }
                }
                ad.h = response.q("ad_id")
                response.q("creative_id")
                ad.n = response.q("view_network_pass_filter")
                val adSession: u2_2? = ad.e
                // Sessions whose e is 2 are skipped. An IllegalArgumentException while starting a
                // session is reported and does not stop the listener call that follows.
                if (adSession != null && adSession.e != 2) {
                    try {
                        adSession.a(null)
                    } catch (e: IllegalArgumentException) {
                        a7.a_2.z(true, "IllegalArgumentException when creating omid session", 0, 0)
                    }
                }
                (third as o_2).onRequestFilled(ad)
            }

            (DISPATCH_MESSAGE) -> {
                val registry: j1_2 = third as j1_2
                val service: String = first as String
                val message: a1_2 = second as a1_2
                // Listeners are copied under the lock and notified outside it.
                val listeners: ArrayList<q1_2> = synchronized(registry.c) {
                    // If no list is registered for the service, the elvis return leaves run at
                    // once and nobody is notified. Because the list is copied, changes to the
                    // registry during notification do not affect this loop.
                    ArrayList(registry.c.get(service) as ArrayList<q1_2>? ?: return)
                }

                // One event object wraps the message and is shared by every listener.
                val event: g1_2 = g1_2(message)
                for (listener: q1_2 in listeners) {
                    try {
                        listener.a(event)
                    } catch (e: RuntimeException) {
                        g5.a_2.g().n().d(true, e.toString(), 0, 0)
                        e.printStackTrace()
                        // A listener's RuntimeException is reported; the remaining listeners still get the event.
                    }
                }
            }

            (MO_CREATE_AD_VIEW) -> {
                val context: Context = (first as Context).applicationContext
                val message: g1_2 = second as g1_2
                val controller: x1_2 = third as x1_2

                // The id is read from counter b and the counter is advanced by one, so each module
                // gets the next number. For example, with b at 5 the module gets 5 and b becomes
                // 6.
                val counter = g5.a_2.g().o()
                val moduleId = counter.b
                counter.b = moduleId + 1

                val type = message.b.q("type")
                val module : r1_2
                // Only a type of exactly "aurora" selects y0_2; any other value builds r1_2.
                if (type == "aurora") {
                    module = y0_2(context, moduleId, message)
                } else {
                    module = r1_2(context, moduleId, message)
                }
                // l() runs before the module is registered in controller.v under its moduleId.
                module.l()
                controller.v.put(module.moduleId, module)
            }

            (WRITE_CONTENT) -> {
                val table: String = first as String
                val contentValues: ContentValues = second as ContentValues
                val util: l3_2 = third as l3_2
                // Locking on util makes writes through the same l3_2 run one at a time.
                synchronized(util) { y_2.j(table, contentValues, util.b) }
            }

            (CONSUME_RESPONSE) -> {
                val client: e2.d_2 = first as e2.d_2
                val consumeResponseListener: e2.l_2 = second as e2.l_2
                val consumeParams: e2.a_2 = third as e2.a_2
                // The result is always c0_2.k. It is reported through client.f.D before the
                // listener receives it together with the value from consumeParams.a().
                val billingResult = c0_2.k
                client.f.D(y_2.C(24, 4, billingResult))
                consumeResponseListener.onConsumeResponse(billingResult, consumeParams.a())
            }


            (UPDATE_PACK_STATE) -> {
                val packService: t4.t_2 = first as t4.t_2
                val bundleParams: Bundle = second as Bundle
                val assetPackState: AssetPackState = third as AssetPackState
                val database = packService.g
                // Only when database.c returns true for the v0_2 built from the bundle is the
                // state posted to handler l and f() called; otherwise nothing happens.
                if (database.c(v0_2(database, bundleParams, 0)) as Boolean) {
                    packService.l.post(j.j_2(packService,
                        assetPackState, 19))
                    (packService.m.a() as e2_2).f()
                }
            }

            (MA_REMOVE_TASK) -> {
                val manager: t4.g1_2 = first as t4.g1_2
                val packNames: List<String> = second as List<String>
                val taskCompletionSource: TaskCompletionSource<Any?> = third as TaskCompletionSource<Any?>
                val hashMap: HashMap<String, t4.c0_2> = HashMap<String, t4.c0_2>()
                var size: Long = 0L
                for (moduleName in packNames) {
                    val metadata: t4.c0_2
                    try {
                        // The first pass only collects metadata. A LocalTestingException for any
                        // pack fails the task and returns before any pack reaches the second pass.
                        metadata = manager.j(1, moduleName)
                    } catch (localTestingException: LocalTestingException) {
                        taskCompletionSource.setException(
                            localTestingException
                        )
                        return
                    }
                    // size is the sum of e over all listed packs, so a name listed twice adds its
                    // e twice while the map keeps one entry.
                    size += metadata.e
                    hashMap[moduleName] = metadata
                }

                for (packName: String in packNames) {
                    try {
                        // Each pack takes its own id from the shared counter i, and the three
                        // calls for it pass 1, 2 and 3 in that order. A failure here fails the
                        // task, but packs handled earlier stay handled.
                        val id: Int = t4.g1_2.i.getAndIncrement()
                        manager.i(id, 1, packName)
                        manager.i(id, 2, packName)
                        manager.i(id, 3, packName)
                    } catch (localTestingException: LocalTestingException) {
                        taskCompletionSource.setException(
                            localTestingException
                        )
                        return
                    }
                }
                // An empty list completes with an empty map and a size of zero.
                taskCompletionSource.setResult(
                    d0_2(
                        hashMap,
                        size
                    )
                )
            }

            (ENQUEUE_REPORT) -> {
                val report: u5.a_2 = first as u5.a_2
                val queue: z5.c_2 = third as z5.c_2
                // queue.b receives the report and its completion source before the counter is
                // reset and the delay is applied.
                queue.b(report, second as TaskCompletionSource<u5.a_2>)
                (queue.i.d as AtomicInteger).set(0)
                // Waits before the next report, growing with the queue's backoff.
                val baseDelay: Double = 60000.0 / queue.a
                val exponent: Double = queue.a().toDouble()
                val delay: Double = Math.min(3.6E06, Math.pow(queue.b.toDouble(), exponent) * baseDelay)
                val message: String = StringBuilder("Delay for: ")
                    .append(String.format(Locale.US, "%.2f", delay / 1000.0))
                    .append(" s for report: ")
                    .append(report.b)
                    .toString()
                if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                    Log.d("FirebaseCrashlytics", message, null)
                }
                try {
                    // The sleep blocks the thread running this task; an interrupt ends it early
                    // and is swallowed.
                    Thread.sleep(delay.toLong())
                } catch (e: InterruptedException) {
                }
            }

            (SIGNALS_COLLECTED) -> {
                val listener: i8.a_2 = first as i8.a_2
                val signals: f6.b_2 = second as f6.b_2
                val collected = signals.a
                // A non-empty map is sent as JSON text. An empty map sends an empty string when
                // there is no error and reports the error otherwise.
                if (collected.size > 0) {
                    listener.onSignalsCollected(JSONObject(collected).toString())
                } else {
                    val error = signals.b
                    if (error == null) {
                        listener.onSignalsCollected("")
                    } else {
                        listener.onSignalsCollectionFailed(error)
                    }
                }
            }

            (ADMOB_APP_COMP) -> {
                (first as k8.f_2).a(o5.d_2(this, 9))
            }
            (INT_COMP_TRAD) -> {
                (first as k8.f_2).a(e3.f_2(this, 12))
            }

            (MO_AD_VIEW_AD_1) -> {
                (first as n8.d_2).a(e3.f_2(this, 13))
            }
            else -> {
                (first as n8.d_2).a(o5.d_2(this, 11))
            }
        }
    }

    /**
     * Kinds 0 to 22 each have a constant here, and only the public ones can be referenced outside
     * this class. Any other value runs the else branch, which casts first to n8.d_2.
     */
    companion object {
        const val AD_REQUEST_FILLED = 11
        const val TRACK_CONSTRAINED_WORK = 8
        const val REPORT_EXECUTED = 5
        const val MO_CREATE_AD_VIEW = 13
        const val READ_WORK_RESULT = 7
        const val CONSUME_RESPONSE = 15
        const val UPDATE_PACK_STATE = 16
        const val MA_REMOVE_TASK = 17
        const val REMOVE_AD = 10
        const val DELIVER_TYPEFACE = 0
        const val DELIVER_RESULT = 1
        const val CALL_AND_POST_RESULT = 2

        private const val COMPLETE_RUNNING_OPERATION = 3
        private const val TRANSITION_COMPLETED = 4
        private const val START_WORK = 6
        private const val STS = 9
        private const val WRITE_CONTENT = 14
        private const val ENQUEUE_REPORT = 18
        private const val INT_COMP_TRAD = 21
        private const val DISPATCH_MESSAGE = 12
        private const val MO_AD_VIEW_AD_1 = 22
        private const val SIGNALS_COLLECTED = 19
        private const val ADMOB_APP_COMP = 20
    }
}
