/*
 * Packs many small, unrelated jobs into one Runnable: the integer b picks the job and c holds the
 * object that job works on. run() casts c to the type that kind expects and does the work. Jobs
 * include rebuilding a toolbar menu, stepping an auto-scroll animation, handing on a posted
 * live-data value, sending lifecycle pause and stop events, refreshing a Room invalidation
 * tracker, starting a worker only when its constraints hold, and several ad-SDK teardown and
 * messaging steps. The two private helpers serve kinds 17 and 20, and b() serves kind 8.
 */
package androidx.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.j0_2;
import androidx.lifecycle.b0_2;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.adcolony.sdk.AdColonyAdViewActivity;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.adcolony.sdk.a1_2;
import com.adcolony.sdk.b1_2;
import com.adcolony.sdk.f2_2;
import com.adcolony.sdk.g1_2;
import com.adcolony.sdk.i0_2;
import com.adcolony.sdk.j1_2;
import com.adcolony.sdk.q0_2;
import com.adcolony.sdk.q1_2;
import com.adcolony.sdk.r0_2;
import com.adcolony.sdk.r2_2;
import com.adcolony.sdk.t3_2;
import com.adcolony.sdk.u1_2;
import com.adcolony.sdk.w0_2;
import com.adcolony.sdk.x1_2;
import com.adcolony.sdk.x_2;
import com.adcolony.sdk.y0_2;
import com.adcolony.sdk.z_2;
import com.facebook.ads.MediaView;
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.google.firebase.perf.metrics.AppStartTrace;

import common.ConnectionTimeout;
import common.Result;
import common.Results;
import common.Utils;

import constraints.ConstraintChecker;

import device.MediaResource;

import diagnostics.ErrorReporter;

import executor.ThreadMarker;

import function.ReturningAction;

import graphics.ProgressDrawable;

import logging.Logger;

import menu.UpdatableMenu;

import model.WorkRecord;

import playback.PlaybackSource;
import playback.SampleQueue;

import runtime.AdRuntime;
import runtime.PendingResult;

import scroll.AutoScroller;
import scroll.ListScrolls;
import scroll.ScrollRamp;

import session.StreamSession;

import sqlite.Database;

import support.AdViewRegistry;
import support.ListenerTask;
import support.OverflowPresenter;
import support.SqlStatement;
import support.StatefulView;

import tracking.InvalidationMonitor;

import ui.ResourceHolder;
import ui.ToolbarMenuHost;

import work.WorkRuntime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import org.json.JSONException;

public final class f_2 implements Runnable {

  /**
   * Job selector read by run(); kinds from 0 to 27 each have their own case, and every other value
   * falls to the default case.
   */
  public final int b;
  /**
   * Target of the job; it must be an instance of the type the chosen kind casts to, or run()
   * throws ClassCastException.
   */
  public final Object c;

  public f_2(int kind, Object value) {
    b = kind;
    c = value;
  }

  /**
   * Same as the other constructor with the arguments in the opposite order, so callers can pass
   * either order.
   */
  public f_2(Object value, int kind) {
    b = kind;
    c = value;
  }

  /**
   * Tears down an r0_2 container. Its parallel lists u (names) and t (listeners) are walked by
   * index, and each listener is removed from the controller's registry list for that name. Then
   * child views and maps are cleared, and web views are handled by type. The container's n flag is
   * set last, after every map is empty.
   */
  private void tearDownContainer() {
    for (int i = 0; i < ((r0_2) this.c).t.size(); i++) {
      String name = (String) ((r0_2) this.c).u.get(i);
      q1_2 listener = (q1_2) ((r0_2) this.c).t.get(i);
      j1_2 registry = AdRuntime.controller().o();
      // The registry map is changed only under its own lock; a name with no list is skipped.
      synchronized (registry.c) {
        ArrayList list = (ArrayList) registry.c.get(name);
        if (list != null) {
          list.remove(listener);
        }
      }
    }
    ((r0_2) this.c).u.clear();
    ((r0_2) this.c).t.clear();
    ((r0_2) this.c).removeAllViews();
    r0_2 container = (r0_2) this.c;
    container.A = null;
    container.z = null;
    for (i0_2 webView : (Collection<i0_2>) container.d.values()) {
      // y0_2 web views are left untouched by this loop.
      if (!(webView instanceof y0_2)) {
        if (webView instanceof q0_2) {
          x1_2 controller = AdRuntime.controller();
          q0_2 module = (q0_2) webView;
          // Module web views are dropped from the controller's map by their module id and from its
          // registry by their adc module id, rather than being torn down.
          controller.v.remove(Integer.valueOf(module.getModuleId()));
          j1_2 moduleRegistry = controller.a;
          moduleRegistry.c(module.getAdcModuleId());
          continue;
        }
        // The l flag makes each web view get at most one posted kind-14 teardown, even if this
        // method runs again.
        if (!webView.l) {
          webView.l = true;
          t3_2.o(new f_2(webView, 14));
        }
      }
    }
    // Each x_2 view gets e() and is flagged u before the map holding it is cleared.
    for (x_2 view : (Collection<x_2>) ((r0_2) this.c).b.values()) {
      view.e();
      view.u = true;
    }
    ((r0_2) this.c).b.clear();
    ((r0_2) this.c).c.clear();
    ((r0_2) this.c).d.clear();
    ((r0_2) this.c).f.clear();
    ((r0_2) this.c).h.clear();
    ((r0_2) this.c).e.clear();
    ((r0_2) this.c).g.clear();
    ((r0_2) this.c).n = true;
  }

  /**
   * Sends the queued entries of an androidx.fragment.app.f_2 batch as one payload while holding
   * the batch's monitor. An empty list sends nothing. On IOException or JSONException the list is
   * still cleared, so failed entries are dropped rather than kept for a later send.
   */
  private void sendQueuedBatch() {
    androidx.fragment.app.f_2 batch = (androidx.fragment.app.f_2) this.c;
    synchronized (batch) {
      try {
        if (((List) batch.d).size() > 0) {
          String payload = batch.a((z_2) batch.f, (List) batch.d);
          ((w0_2) batch.b).a(payload);
          ((List) batch.d).clear();
        }
      } catch (IOException e) {
        ((List) batch.d).clear();
      } catch (JSONException e) {
        ((List) batch.d).clear();
      }
    }
  }

  /**
   * Collects the integer in the first column of every row marked invalidated = 1 in the Room
   * modification log. The cursor is closed in finally even if reading throws. The cleanup
   * statement runs only when at least one row was found, so a refresh with nothing changed
   * performs no write. Returns an empty set when no rows match.
   */
  public final HashSet b() {
    HashSet set = new HashSet<>();
    Cursor cursor = ((InvalidationMonitor) c).database
        .query(new SqlStatement("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", null));
    try {
      while (cursor.moveToNext()) {
        set.add(cursor.getInt(0));
      }
    } finally {
      cursor.close();
    }
    if (!set.isEmpty()) {
      ((InvalidationMonitor) c).cleanupStatement.execute();
    }
    return set;
  }

  @Override
  public final void run() {
    int kind = this.b;
    switch (kind) {
      case 0:
        try {
          // Only the IllegalStateException raised after onSaveInstanceState is swallowed; any
          // other message is rethrown.
          ComponentActivity.access$001((ComponentActivity) this.c);
        } catch (IllegalStateException e) {
          if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
            throw e;
          }
        }
        return;
      case 1:
        {
          // Rebuilds the toolbar menu through the window callback. An UpdatableMenu is held with
          // updates suspended while it is cleared and filled, and finally resumes updates even if
          // a callback throws.
          ToolbarMenuHost host = (ToolbarMenuHost) this.c;
          Window.Callback callback = host.windowCallback;
          Menu menu = host.getMenu();
          UpdatableMenu updatableMenu;
          if (menu instanceof UpdatableMenu) {
            updatableMenu = (UpdatableMenu) menu;
          } else {
            updatableMenu = null;
          }
          if (updatableMenu != null) {
            updatableMenu.suspendUpdates();
          }
          try {
            menu.clear();
            // onPreparePanel is called only if onCreatePanelMenu returned true; if either returns
            // false, the menu is cleared again so no partly built items remain.
            if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
              menu.clear();
            }
          } finally {
            if (updatableMenu != null) {
              updatableMenu.resumeUpdates();
            }
          }
          return;
        }
      case 2:
        {
          ProgressDrawable drawable = (ProgressDrawable) this.c;
          // The state is applied before invalidateSelf so the redraw reflects it.
          drawable.applyState(true);
          drawable.invalidateSelf();
          return;
        }
      case 3:
        {
          StatefulView view = (StatefulView) this.c;
          // The pending state is cleared first so drawableStateChanged works from the current
          // state.
          view.pendingState = null;
          view.drawableStateChanged();
          return;
        }
      case 4:
        {
          // Shows the overflow only when both the toolbar's menu view and its presenter exist;
          // otherwise nothing happens.
          ActionMenuView actionMenuView = ((Toolbar) this.c).b;
          if (actionMenuView != null) {
            OverflowPresenter presenter = actionMenuView.u;
            if (presenter != null) {
              presenter.show();
            }
          }
          return;
        }
      case 5:
        {
          // One auto-scroll frame, run only while animating. Scrolling stops once the ramp is past
          // its stop time plus the ramp-down duration, or once the list can no longer scroll.
          AutoScroller scroller = (AutoScroller) this.c;
          if (scroller.animating) {
            if (scroller.needsReset) {
              // Restarts the ramp at the current time; stopTime -1 keeps the finished test false
              // until a stop time is set.
              scroller.needsReset = false;
              ScrollRamp ramp = scroller.ramp;
              long startTime = ramp.startTime = AnimationUtils.currentAnimationTimeMillis();
              ramp.stopTime = -1L;
              ramp.deltaTime = startTime;
              ramp.stopValue = 0.5F;
            }
            ScrollRamp ramp = scroller.ramp;
            // stopTime > 0 is needed because -1 means no stop has been requested yet.
            boolean finished = ramp.stopTime > 0L
                && AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration;
            if (!finished && scroller.canScroll()) {
              // ACTION_CANCEL is sent once so the target abandons its own touch handling before
              // being scrolled.
              if (scroller.needsCancel) {
                scroller.needsCancel = false;
                long uptimeMillis = SystemClock.uptimeMillis();
                MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                scroller.target.onTouchEvent(event);
                event.recycle();
              }
              // A deltaTime of zero means the ramp was never started, so no elapsed time can be
              // measured.
              if (ramp.deltaTime == 0L) {
                throw new RuntimeException("Cannot compute scroll delta before calling start()");
              }
              long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
              float value = ramp.getValueAt(currentAnimationTimeMillis);
              long elapsed = currentAnimationTimeMillis - ramp.deltaTime;
              ramp.deltaTime = currentAnimationTimeMillis;
              // The factor 4v - 4v² is 0 at v = 0 and v = 1 and reaches 1 at v = 0.5. For example,
              // 16 ms elapsed, v = 0.5 and deltaY = 2 give 16 × 1 × 2 = 32 pixels. The int cast
              // truncates toward zero.
              int delta = (int) (elapsed * (value * 4.0F + -4.0F * value * value) * ramp.deltaY);
              ListScrolls.scrollBy(scroller.list, delta);
              View target = scroller.target;
              // The same runnable is handed back with the target to j0_2.m; when scrolling ends,
              // the else branch clears animating and nothing more is queued from here.
              j0_2.m(target, this);
            } else {
              scroller.animating = false;
            }
          }
          return;
        }
      case 6:
        {
          b0_2 liveData = (b0_2) this.c;
          Object pending;
          // The pending value is swapped for the k_3 marker under the lock, so a value posted
          // after the swap stays in f for a later run.
          synchronized (liveData.a) {
            pending = liveData.f;
            liveData.f = b0_2.k_3;
          }
          // The handler is called outside the lock, so the lock is held only for the swap.
          liveData.i(pending);
          return;
        }
      case 7:
        {
          androidx.lifecycle.j0_2 owner = (androidx.lifecycle.j0_2) this.c;
          // A zero c counter sets d and sends ON_PAUSE; ON_STOP follows only when b is also zero
          // and d has been set, by this run or an earlier one.
          if (owner.c == 0) {
            owner.d = true;
            owner.g.e(androidx.lifecycle.m_2.ON_PAUSE);
          }
          if (owner.b == 0 && owner.d) {
            owner.g.e(androidx.lifecycle.m_2.ON_STOP);
            owner.e = true;
          }
          return;
        }
      case 8:
        {
          // The refresh runs while holding the database close lock's read side, so the early
          // return at the guard still unlocks in finally.
          InvalidationMonitor monitor = (InvalidationMonitor) this.c;
          Lock readLock = monitor.database.closeLock.readLock();
          Set invalidated = null;
          try {
            readLock.lock();
            // The refresh proceeds only if the tracker is initialized, this call is the one that
            // flips pendingRefresh from true to false, and no transaction is open. compareAndSet
            // lets only one of several concurrent runs act on a single request.
            if (!monitor.ensureInitialized() || !monitor.pendingRefresh.compareAndSet(true, false)
                || ((Database) monitor.database.openHelper.getDatabase()).database.inTransaction()) {
              return;
            }
            // With write-ahead logging, the log read and its cleanup run inside one transaction;
            // it ends in finally and counts as successful only if b() returned.
            if (monitor.database.writeAheadLogging) {
              Database db = (Database) monitor.database.openHelper.getDatabase();
              db.beginTransaction();
              try {
                invalidated = b();
                db.setTransactionSuccessful();
              } finally {
                db.endTransaction();
              }
            } else {
              invalidated = b();
            }
          } catch (IllegalStateException | SQLiteException e) {
            // After a logged failure, invalidated stays null, so no observer is notified.
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
          } finally {
            readLock.unlock();
          }
          // Observers are notified only for a non-empty set, while holding the observers lock.
          if (invalidated != null && !invalidated.isEmpty()) {
            synchronized (monitor.observers) {
              Iterator iterator = monitor.observers.iterator();
              // Every registered observer is told of the invalidated tables.
              while (iterator.hasNext()) {
                ((InvalidationMonitor.ObserverWrapper) ((Map.Entry) iterator.next()).getValue())
                    .notifyByTableInvalidStatus(invalidated);
              }
            }
          }
          return;
        }
      case 9:
        {
          // Starts the delegate worker named in the input data, but only if its stored work record
          // exists and its constraints are met. A missing name, a null worker from the factory or
          // a missing record each complete e with a p_2. Unmet constraints complete it with a q_2,
          // logged as a retry request.
          ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.c;
          String className = constraintTrackingWorker.getInputData().b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
          if (TextUtils.isEmpty(className)) {
            androidx.work.t_2.m().l(ConstraintTrackingWorker.g, "No worker to delegate to.");
            constraintTrackingWorker.e.h(new androidx.work.p_2());
            return;
          }
          constraintTrackingWorker.f = constraintTrackingWorker.getWorkerFactory().a(constraintTrackingWorker.getApplicationContext(), className, constraintTrackingWorker.b);
          if (constraintTrackingWorker.f == null) {
            androidx.work.t_2.m().i(ConstraintTrackingWorker.g, "No worker to delegate to.");
            constraintTrackingWorker.e.h(new androidx.work.p_2());
            return;
          }
          WorkRecord record = WorkRuntime.getInstance(constraintTrackingWorker.getApplicationContext()).database.records().find(constraintTrackingWorker.getId().toString());
          if (record == null) {
            constraintTrackingWorker.e.h(new androidx.work.p_2());
            return;
          }
          ConstraintChecker checker = new ConstraintChecker(constraintTrackingWorker.getApplicationContext(), constraintTrackingWorker.getTaskExecutor(), constraintTrackingWorker);
          checker.update((Collection) Collections.singletonList(record));
          if (!checker.areMet(constraintTrackingWorker.getId().toString())) {
            androidx.work.t_2.m().i(ConstraintTrackingWorker.g, String.format("Constraints not met for delegate %s. Requesting retry.", new Object[]{className}));
            constraintTrackingWorker.e.h(new androidx.work.q_2());
            return;
          }
          androidx.work.t_2.m().i(ConstraintTrackingWorker.g, String.format("Constraints met for delegate %s", new Object[]{className}));
          try {
            PendingResult startWork = constraintTrackingWorker.f.startWork();
            // The delegate's outcome is handled by a kind-11 ListenerTask on the background
            // executor once its pending result completes.
            startWork.addListener(new ListenerTask(11, constraintTrackingWorker, startWork), constraintTrackingWorker.getBackgroundExecutor());
          } catch (Throwable th) {
            androidx.work.t_2 logger = androidx.work.t_2.m();
            String tag = ConstraintTrackingWorker.g;
            logger.i(tag, String.format("Delegated worker %s threw exception in startWork.", new Object[]{className}), th);
            // If startWork throws, the d flag is read under lock c: when set, e gets a q_2 (logged
            // as a retry); otherwise e gets a p_2.
            synchronized (constraintTrackingWorker.c) {
              if (constraintTrackingWorker.d) {
                androidx.work.t_2.m().i(tag, "Constraints were unmet, Retrying.");
                constraintTrackingWorker.e.h(new androidx.work.q_2());
              } else {
                constraintTrackingWorker.e.h(new androidx.work.p_2());
              }
            }
          }
          return;
        }
      case 10:
        {
          x1_2 controller = AdRuntime.controller();
          b1_2 configLock = controller.D;
          synchronized (configLock) {
            // Waits at most once, for up to 15000 ms, for the config flag a. A timeout, wakeup or
            // interruption all continue, so the options are sent even if a is still false.
            if (!configLock.a) {
              try {
                configLock.wait(15000L);
              } catch (InterruptedException e) {
              }
            }
          }
          a1_2 message = new a1_2();
          // The options from the i_2 target are sent to the controller as an Options.set_options
          // message.
          Utils.putObject(message, "options", ((com.adcolony.sdk.i_2) this.c).b);
          new g1_2(1, message, "Options.set_options").b();
          return;
        }
      case 11:
        {
          // Cleans up after a destroyed ad view. It calls e() on an ad-view activity if one is the
          // current context, removes the view's id from the registry map under its lock,
          // unregisters its b, and sends AdSession.on_ad_view_destroyed with the id.
          Context context = AdRuntime.context;
          if (context instanceof AdColonyAdViewActivity) {
            ((AdColonyAdViewActivity) context).e();
          }
          AdViewRegistry registry = AdRuntime.controller().k();
          String id = ((com.adcolony.sdk.g_2) this.c).e;
          synchronized (registry.lock) {
            ((Map) registry.views).remove(id);
          }
          registry.unregister(((com.adcolony.sdk.g_2) this.c).b);
          a1_2 message = new a1_2();
          Utils.putString(message, "id", ((com.adcolony.sdk.g_2) this.c).e);
          new g1_2(1, message, "AdSession.on_ad_view_destroyed").b();
          com.adcolony.sdk.f_2 listener = ((com.adcolony.sdk.g_2) this.c).w;
          if (listener != null) {
            x1_2 controller = ((u1_2) listener).b;
            // The listener's controller counter W is decremented; b() runs only on the step that
            // reaches zero, for example from 1 to 0.
            if (--controller.W == 0) {
              controller.b();
            }
          }
          return;
        }
      case 12:
        // onOpened is skipped while an interstitial activity is the current context, and also when
        // no listener is set.
        if (!(AdRuntime.context instanceof AdColonyInterstitialActivity)) {
          com.adcolony.sdk.n_2 ad = (com.adcolony.sdk.n_2) this.c;
          com.adcolony.sdk.o_2 listener = ad.a;
          if (listener != null) {
            listener.onOpened(ad);
          }
        }
        return;
      case 13:
        ((ReturningAction) this.c).invoke();
        return;
      case 14:
        {
          // Detaches the web view before it is discarded: the chrome client is removed, the view
          // client is replaced, the cache is cleared including disk files, child views are
          // removed, and a blank page is loaded.
          i0_2 webView = (i0_2) this.c;
          webView.setWebChromeClient(null);
          webView.setWebViewClient(new com.adcolony.sdk.b0_2(webView, 1));
          webView.clearCache(true);
          webView.removeAllViews();
          webView.loadUrl("about:blank");
          return;
        }
      case 15:
        ((q0_2) this.c).removeJavascriptInterface("NativeLayer");
        return;
      case 16:
        {
          com.adcolony.sdk.h_2 adView = (com.adcolony.sdk.h_2) this.c;
          // The not-filled callback fires even without a context; the missing context is only
          // reported afterwards.
          adView.onRequestNotFilled(com.adcolony.sdk.c_2.a(adView.c()));
          if (!AdRuntime.hasContext()) {
            ErrorReporter.report(true, "RequestNotFilled called for AdView due to a missing context. ", 0, 0);
          }
          return;
        }
      case 17:
        tearDownContainer();
        return;
      case 18:
        y0_2.w((y0_2) this.c);
        return;
      case 19:
        ((ResourceHolder) this.c).refresh();
        return;
      case 20:
        sendQueuedBatch();
        return;
      case 21:
        {
          a1_2 message = new a1_2();
          Utils.putString(message, "type", "open_hook");
          Utils.putString(message, "message", (String) this.c);
          new g1_2(0, message, "CustomMessage.controller_send").b();
          return;
        }
      case 22:
        {
          // Sends one heartbeat. If the runtime is configured, the next heartbeat task (kind 27 of
          // f2_2) is built with a timer from the controller's V, stored in the heartbeat's d, and
          // handed to t3_2.g with timer.a(). When not configured, no next task is queued here.
          new g1_2("AdColony.heartbeat", 1).b();
          r2_2 heartbeat = (r2_2) this.c;
          if (AdRuntime.isConfigured()) {
            androidx.emoji2.text.u_2 timer = new androidx.emoji2.text.u_2(AdRuntime.controller().V);
            f2_2 task = new f2_2(27, heartbeat, timer);
            heartbeat.d = task;
            t3_2.g(task, timer.a());
          }
          return;
        }
      case 23:
        {
          ConnectionTimeout timeout = (ConnectionTimeout) this.c;
          // The client's state and service are reset before the disconnect event is logged and the
          // result is delivered.
          timeout.client.state = 0;
          timeout.client.service = null;
          SqlStatement logger = timeout.client.logger;
          Result result = Results.DISCONNECTED;
          logger.record(Utils.buildEvent(24, 6, result));
          timeout.notifyResult(result);
          return;
        }
      case 24:
        {
          // Rebuilds the media view's backing API: children and the old component API are dropped,
          // a new API is created from the dynamic loader, and it is attached before initialize is
          // called with the original constructor parameters.
          MediaView mediaView = (MediaView) this.c;
          mediaView.removeAllViews();
          mediaView.mAdComponentViewApi = null;
          mediaView.mMediaViewApi = DynamicLoaderFactory.makeLoader(mediaView.mConstructorParams.getContext()).createMediaViewApi();
          mediaView.attachAdComponentViewApi(mediaView.mMediaViewApi);
          mediaView.mMediaViewApi.initialize(mediaView.mConstructorParams, mediaView);
          return;
        }
      case 25:
        // Only Exceptions are caught and logged; Errors still propagate to the executing thread.
        try {
          ((Runnable) this.c).run();
        } catch (Exception e) {
          Logger.error("Executor", "Background execution failure.", e);
        }
        return;
      case 26:
        {
          PlaybackSource source = (PlaybackSource) this.c;
          // Each sample queue is reset and its session, if any, released with the queue's
          // dispatcher before session and format are cleared. The shared media resource is then
          // released once and the holder's target dropped.
          for (SampleQueue queue : source.queues) {
            queue.reset(true);
            StreamSession session = queue.session;
            if (session != null) {
              session.release(queue.dispatcher);
              queue.session = null;
              queue.format = null;
            }
          }
          ResourceHolder holder = source.resources;
          MediaResource resource = (MediaResource) holder.resource;
          if (resource != null) {
            resource.release();
            holder.resource = null;
          }
          holder.target = null;
          return;
        }
      case 27:
        ((ThreadLocal) ((ThreadMarker) this.c).inThread).set(Boolean.TRUE);
        return;
      default:
        {
          // Reached for every kind not listed above; t is set only while k is still null.
          AppStartTrace appStartTrace = (AppStartTrace) this.c;
          if (appStartTrace.k == null) {
            appStartTrace.t = true;
          }
          return;
        }
    }
  }
}
