/*
 * Opens the game's in-app browser, embedded browser, full-screen video and embedded video the way
 * the engine does, drives them through Robolectric shadows, and checks both their visible state
 * and the engine calls they log. Several of these classes keep static state: chapters, ad
 * placement, the current embedded instance and its parent activity. resetStatics clears it after
 * every test, so no test inherits a placement or an open video. Engine calls are compared through
 * callsSince from a mark taken just before each action, so calls from launching the game do not
 * count.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The web and video screens, opened as the engine opens them. */
@RunWith(RobolectricTestRunner.class)
public class WebVideoTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * mark is a log size taken earlier, so the slice holds only later calls. If the log was
     * cleared after the mark, the mark exceeds the size and the call throws.
     */
    private static List<String> callsSince(int mark) {
        List<String> calls = TestApp.engineCalls();
        return calls.subList(mark, calls.size());
    }

    /**
     * A minimal main-frame GET request with no headers, so client methods that take a
     * WebResourceRequest can be called directly; only the URL varies.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @After
    public void resetStatics() {
        CDVideoViewActivity.clearChapters();
        // Every setter gets null names, so no ad placement carries over into the next test.
        CDVideoViewActivity.setAdPlacementName(null, null, null, null, null, false);
        CDVideoViewActivity.SetNewPlayer(false);
        CDEmbeddedVideoView.setAdPlacementName(null, null, null, null, null, true);
        CDEmbeddedVideoView.setToPlayNewPlayer(false);
        CDEmbeddedVideoView.setInstance(null); // as if no video had been created in this JVM
        // mParentActivity is cleared by reflection, since no setter for it is used here.
        ReflectionHelpers.setStaticField(CDEmbeddedVideoView.class, "mParentActivity", null);
    }

    /** J1: the game opens a page in its own browser screen, which follows links and closes on back. */
    @Test
    public void inAppBrowser() {
        StaticLibLoader game = TestApp.launch();
        assertTrue(game.openWebBrowser("https://example.com/terms", true));
        // The started intent is read after idle, which runs anything posted to the main thread.
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CDWebViewActivity.class.getName(), intent.getComponent().getClassName());

        CDWebViewActivity browser = Robolectric.buildActivity(CDWebViewActivity.class, intent).setup().get();
        WebView view = browser.findViewById(R.id.webview);
        assertEquals("https://example.com/terms", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // An ordinary https link is loaded in the same view: the method returns true, and the last
        // loaded URL changes.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://example.com/next")));
        assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());

        // A store or mail link goes to the app that opens it, and the view does not load it.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        // Registers a store activity with a VIEW filter for market and mailto, so both links
        // resolve to an app.
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        filter.addDataScheme("mailto");
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example.game"));
        assertEquals("market://details?id=com.example.game", shadowOf(browser).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@example.com"));

        // An app link with no app: only a web fallback is loaded, a bad link is only logged.
        client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=javascript%3Aalert(1);end");
        client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url;end");
        assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fget;end");
        assertEquals("https://example.com/get", shadowOf(view).getLastLoadedUrl());

        // Back steps over the pages of a redirect chain, then closes.
        for (String url : new String[]{"https://example.com/terms", "https://example.com/r1", "https://example.com/r2"})
            shadowOf(view).pushEntryToHistory(url);
        client.onPageStarted(view, "https://example.com/r1", null);
        client.doUpdateVisitedHistory(view, "https://example.com/r1", false);
        client.doUpdateVisitedHistory(view, "https://example.com/r2", false);
        client.onPageFinished(view, "https://example.com/r2");
        // The key listener is read from View's private mListenerInfo because the view does not
        // expose it.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // ACTION_DOWN returns false and does nothing, so only ACTION_UP handles back.
        assertFalse(keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, up));
        idle();
        // One back press calls goBack twice, stepping over r2 and r1, and the screen stays open.
        assertEquals(2, shadowOf(view).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        // The next back press finishes the screen instead of going back.
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, up));
        idle();
        assertTrue(browser.isFinishing());
    }

    /** J2: the embedded browser over the game asks the engine for each page and reports on 55. */
    @Test
    public void embeddedBrowser() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        StaticLibLoader game = TestApp.launch();
        int mark = TestApp.engineCalls().size();
        // Over an activity that is not the game, the call still returns true, but no fragment is
        // added.
        assertTrue(CDEmbeddedWebView.openEmbeddedWebBrowser(other, "https://example.com/login", "", "", 100, 50, 800, 600, 0));
        idle();
        assertNull(CDEmbeddedWebView.getEmbeddedWebView());

        // Over the game, the fragment is added once the looper runs and loads the URL. Its layout
        // stays GONE until a page finishes.
        assertTrue(CDEmbeddedWebView.openEmbeddedWebBrowser(game, "https://example.com/login", "", "", 100, 50, 800, 600, 0));
        idle();
        CDEmbeddedWebView fragment = CDEmbeddedWebView.getEmbeddedWebView();
        assertTrue(fragment.isAdded());
        WebView view = fragment.mWebView;
        assertEquals("https://example.com/login", shadowOf(view).getLastLoadedUrl());
        assertEquals(View.GONE, CDEmbeddedWebView.getLayout(fragment).getVisibility());

        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://example.com/next")));
        assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory("https://example.com/login");
        shadowOf(view).pushEntryToHistory("https://example.com/next");
        client.onPageStarted(view, "https://example.com/next", null);
        // While a page is still loading, TryGoBack returns false.
        assertFalse(CDEmbeddedWebView.TryGoBack());
        client.onPageFinished(view, "https://example.com/next");
        assertEquals(View.VISIBLE, CDEmbeddedWebView.getLayout(fragment).getVisibility());
        // embeddedWebBrowserGoBack posts one goBack, which runs when the looper is idled.
        CDEmbeddedWebView.embeddedWebBrowserGoBack();
        idle();
        assertEquals(1, shadowOf(view).getGoBackInvocations());

        // Back on the game's dispatcher closes the browser: the fragment is removed and the static
        // reference is cleared.
        game.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertNull(CDEmbeddedWebView.getEmbeddedWebView());
        assertFalse(fragment.isAdded());
        // Open and close each call onEmbeddedBrowserEvent(1, ""), and the cloud setting lookup
        // returns null. The finished page is reported with 0 and its URL, while 55 reports
        // canGoBack, then isOpen=1, and finally isOpen=0.
        assertEquals(List.of(
                "onEmbeddedBrowserEvent(1, \"\") -> true",
                "getCloudSettingStrings(\"AndroidEmbeddedWebViewIgnoreError\") -> null",
                "onEmbeddedBrowserEvent(0, \"https://example.com/next\") -> true",
                "deliverBundle(55, {canGoBack=1})",
                "deliverBundle(55, {canGoBack=1, isOpen=1})",
                "onEmbeddedBrowserEvent(1, \"\") -> true",
                "deliverBundle(55, {isOpen=0})"), callsSince(mark));

        mark = TestApp.engineCalls().size();
        CDEmbeddedWebView.closeEmbeddedWebBrowser();
        idle();
        // Closing a browser that is already closed logs nothing.
        assertEquals(List.of(), callsSince(mark));
    }

    /** J2: HTTP errors close the browser unless the cloud setting's list ignores them; URLs with no path pass. */
    @Test
    public void embeddedBrowserErrors() {
        StaticLibLoader game = TestApp.launch();
        CDEmbeddedWebView.openEmbeddedWebBrowser(game, "https://example.com/login", "", "", 0, 0, 800, 600, 0);
        idle();
        WebView view = CDEmbeddedWebView.getEmbeddedWebView().mWebView;
        CDEmbeddedWebView.CDWebViewClient client = (CDEmbeddedWebView.CDWebViewClient) shadowOf(view).getWebViewClient();
        // data: URLs are not intercepted.
        assertNull(client.shouldInterceptRequest(view, request("data:image/png;base64,AAAA")));
        // Requests for favicon.ico get an intercepted response of type image/x-icon.
        assertEquals("image/x-icon", client.shouldInterceptRequest(view, request("https://example.com/favicon.ico")).getMimeType());

        CDEmbeddedWebView.CDWebViewClient.applyErrorExceptionStrings(client, new String[]{"https://cdn.example.com/"});
        int mark = TestApp.engineCalls().size();
        client.onReceivedHttpError(view, request("https://cdn.example.com/logo.png"), null);
        assertEquals(List.of(), callsSince(mark));
        client.onReceivedHttpError(view, request("https://example.com/api/token"), null);
        // An error anywhere else closes the browser and reports authFailed=1 with isOpen=0 on 55.
        assertEquals(List.of("onEmbeddedBrowserEvent(1, \"\") -> true", "deliverBundle(55, {authFailed=1, isOpen=0})"), callsSince(mark));
        assertNull(CDEmbeddedWebView.getEmbeddedWebView());
    }

    /**
     * startAt 12 is in seconds: after prepare, the position reads 12000 milliseconds.
     */
    private static ActivityController<CDVideoViewActivity> playVideo(StaticLibLoader game, String url) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putInt("startAt", 12);
        extras.putString("progressTitle", "T");
        extras.putString("progressLoadingMsg", "Loading");
        CDVideoViewActivity.playVideo(game, extras);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(CDVideoViewActivity.class, intent).setup();
    }

    /** J3: a full-screen video with chapters, its loading notification, and errors on 77, reported once. */
    @Test
    public void fullScreenVideo() {
        StaticLibLoader game = TestApp.launch();
        CDVideoViewActivity.addChapter("One", 10, 50);
        CDVideoViewActivity.addChapter("Two", 60, 60);
        ActivityController<CDVideoViewActivity> played = playVideo(game, "/sdcard/Movies/intro.mp4");
        CDVideoViewActivity video = played.get();
        NotificationManager notifications = (NotificationManager) video.getSystemService(Context.NOTIFICATION_SERVICE);
        // The loading text is shown as notification 9002 until onPrepared cancels it.
        assertEquals("Loading", shadowOf(shadowOf(notifications).getNotification(9002)).getContentText());
        VideoView view = video.findViewById(R.id.videoview);
        ShadowVideoView player = shadowOf(view);
        assertEquals("file:///sdcard/Movies/intro.mp4", player.getVideoURIString());
        player.getOnPreparedListener().onPrepared(null);
        assertNull(shadowOf(notifications).getNotification(9002));
        assertEquals(12000, view.getCurrentPosition());

        MediaController controller = ReflectionHelpers.getField(video, "mediaController");
        View next = controller.findViewById(Resources.getSystem().getIdentifier("next", "id", "android"));
        view.seekTo(0);
        next.performClick();
        assertEquals(0, view.getCurrentPosition());
        // From position 0, next leaves the position at 0. From 20000 milliseconds, it jumps to
        // 60000, the start of Two, and shows its name in a toast.
        view.seekTo(20000);
        next.performClick();
        assertEquals(60000, view.getCurrentPosition());
        assertEquals("Two", ShadowToast.getTextOfLatestToast());

        int mark = TestApp.engineCalls().size();
        player.getOnErrorListener().onError(null, 1, -1004);
        played.pause().stop();
        // The error and the pause and stop that follow report action 6 on 77 just once.
        assertEquals(List.of("deliverBundle(77, {action=6})"), callsSince(mark));
        assertTrue(video.isFinishing());
    }

    /** J3: a rewarded video left early fails on 77; a watched one shows its cross, whose click reports finished and reward once. */
    @Test
    public void rewardedVideo() {
        StaticLibLoader game = TestApp.launch();
        CDVideoViewActivity.setAdPlacementName("rewarded", "ad1", "p1", null, null, true);
        int mark = TestApp.engineCalls().size();
        playVideo(game, "https://cdn.example.com/ad.mp4").pause().stop();
        // Leaving a rewarded video before it is prepared reports action 6 with the placement
        // fields, and deepLink is false because no link was set.
        assertEquals(List.of("deliverBundle(77, {action=6, adTypeName=\"rewarded\", deepLink=false, name=\"ad1\", placementName=\"p1\"})"),
                callsSince(mark));

        ActivityController<CDVideoViewActivity> played = playVideo(game, "https://cdn.example.com/ad.mp4");
        CDVideoViewActivity video = played.get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoview));
        // An https URL is passed on as a path, not rewritten as a file URI.
        assertEquals("https://cdn.example.com/ad.mp4", player.getVideoPath());
        player.getOnPreparedListener().onPrepared(null);
        player.getOnCompletionListener().onCompletion(null);
        View cross = CDVideoViewActivity.getCrossButton(video);
        assertEquals(View.VISIBLE, cross.getVisibility());

        mark = TestApp.engineCalls().size();
        cross.performClick();
        played.pause().stop();
        // Clicking the cross reports 4, then 5 with screenClicked false, and the pause and stop
        // that follow add no error.
        assertEquals(List.of("deliverBundle(77, {action=4})",
                "deliverBundle(77, {action=5, adTypeName=\"rewarded\", deepLink=false, name=\"ad1\", placementName=\"p1\", screenClicked=false})"),
                callsSince(mark));
        assertTrue(video.isFinishing());
    }

    /** J4: an embedded video over the game, its controls, and its results on 56 and 77; one that fails stops and closes. */
    @Test
    public void embeddedVideo() {
        StaticLibLoader game = TestApp.launch();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        int mark = TestApp.engineCalls().size();
        // Closing when no video is open logs nothing.
        CDEmbeddedVideoView.closeEmbeddedVideo();
        Bundle extras = new Bundle();
        extras.putString("url", "https://cdn.example.com/a.mp4");
        CDEmbeddedVideoView.createVideo(other, extras, 0, 0, 1920, 1080);
        idle();
        assertEquals(-1, CDEmbeddedVideoView.getDuration());
        assertEquals(-1, CDEmbeddedVideoView.getPosition());
        // Over an activity that is not the game, no video is made: duration and position read -1,
        // and nothing is logged.
        assertEquals(List.of(), callsSince(mark));

        CDEmbeddedVideoView.createVideo(game, extras, 0, 0, 1920, 1080);
        idle();
        CDEmbeddedVideoView fragment = (CDEmbeddedVideoView) game.getSupportFragmentManager().getFragments().get(0);
        ShadowVideoView player = shadowOf(CDEmbeddedVideoView.getVideoView(fragment));
        assertEquals("https://cdn.example.com/a.mp4", player.getVideoPath());
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(CDEmbeddedVideoView.isPlaying());
        // The static controls act on the current instance: pause and play change the shadow's
        // state, and seek sets the position to 5000.
        CDEmbeddedVideoView.pause();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        CDEmbeddedVideoView.seek(5000);
        CDEmbeddedVideoView.play();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(5000, CDEmbeddedVideoView.getPosition());
        // Duration is read from the view each time, so setting 30000 on the shadow shows through.
        player.setDuration(30000);
        assertEquals(30000, CDEmbeddedVideoView.getDuration());

        player.getOnCompletionListener().onCompletion(null);
        idle();
        assertFalse(fragment.isAdded());
        assertFalse(CDEmbeddedVideoView.isPlaying());
        // In order: isOpen=1 on 56 when shown, action 3 on 77, and then, from completion, 8,
        // isOpen=0 on 56 and 7.
        assertEquals(List.of("deliverBundle(56, {isOpen=1})", "deliverBundle(77, {action=3})",
                "deliverBundle(77, {action=8})", "deliverBundle(56, {isOpen=0})",
                "deliverBundle(77, {action=7})"), callsSince(mark));

        CDEmbeddedVideoView.createVideo(game, extras, 0, 0, 1920, 1080);
        idle();
        fragment = (CDEmbeddedVideoView) game.getSupportFragmentManager().getFragments().get(0);
        mark = TestApp.engineCalls().size();
        shadowOf(CDEmbeddedVideoView.getVideoView(fragment)).getOnErrorListener().onError(null, 1, -1004);
        idle();
        assertFalse(CDEmbeddedVideoView.isPlaying());
        assertFalse(fragment.isAdded());
        // An error reports 6 with the what and extra codes as strings and the place of the error,
        // and then closes with isOpen=0 on 56.
        assertEquals(List.of("deliverBundle(77, {action=6, errorCode=\"1\", errorMessage=\"-1004\", errorPlace=\"videoView:ErrorListener\"})",
                "deliverBundle(56, {isOpen=0})"), callsSince(mark));
    }

    /**
     * J4: an embedded rewarded video from a local file requests its impression address when prepared, reports finished and
     * reward on a touch after its end, and stays finished when the game comes back from the background.
     */
    @Test
    public void embeddedVideoRewarded() throws Exception {
        // The controller is kept so the game can be paused, stopped, restarted and resumed at the
        // end.
        ActivityController<StaticLibLoader> app = TestApp.launchController(TestApp.launchIntent());
        StaticLibLoader game = app.get();
        // A loopback server on a free port (0) records each request's path and answers 204; the
        // length -1 means no body is sent.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        BlockingQueue<String> requested = new LinkedBlockingQueue<>();
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        String impression = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/impression?ad=ad1";
        CDEmbeddedVideoView.setAdPlacementName("rewarded", "ad1", "p1", "game://shop", impression, false);
        Bundle extras = new Bundle();
        extras.putString("url", "/sdcard/ads/a.mp4");
        CDEmbeddedVideoView.createVideo(game, extras, 0, 0, 1920, 1080);
        idle();
        CDEmbeddedVideoView fragment = (CDEmbeddedVideoView) game.getSupportFragmentManager().getFragments().get(0);
        VideoView view = CDEmbeddedVideoView.getVideoView(fragment);
        assertEquals("file:///sdcard/ads/a.mp4", shadowOf(view).getVideoURIString());
        try {
            shadowOf(view).getOnPreparedListener().onPrepared(null);
            // The request may arrive asynchronously, so poll waits up to 20 seconds. The finally
            // block stops the server even if the wait fails.
            assertEquals("/impression?ad=ad1", requested.poll(20, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        int mark = TestApp.engineCalls().size();
        view.dispatchTouchEvent(touch);
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, CDEmbeddedVideoView.getCrossButton(fragment).getVisibility());
        view.dispatchTouchEvent(touch);
        // The touch before completion reports nothing. After completion the cross is visible, and
        // a touch reports 4, then 5 with screenClicked and deepLink true and the deep link URL.
        assertEquals(List.of("deliverBundle(77, {action=4})",
                "deliverBundle(77, {action=5, adTypeName=\"rewarded\", deepLink=true, deeplinkURL=\"game://shop\", name=\"ad1\", placementName=\"p1\", screenClicked=true})"),
                callsSince(mark));

        mark = TestApp.engineCalls().size();
        // Coming back from the background does not reopen the finished video: nothing plays, and
        // no isOpen=1 is sent on 56.
        app.pause().stop().restart().resume();
        assertFalse(CDEmbeddedVideoView.isPlaying());
        assertFalse(callsSince(mark).contains("deliverBundle(56, {isOpen=1})"));
    }
}
