/*
 * Shows a web page from the launching intent's "param_url" extra in a WebView with JavaScript and
 * DOM storage enabled, and routes link clicks. Network URLs load in the same view; other schemes
 * open an app that resolves them, or else fall back to the intent's browser_fallback_url. The
 * inner client counts history entries added while a page is still loading. The back key uses that
 * count to step back over a whole redirect chain at once, posting goBack or close messages to a
 * main-looper handler.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

public class CDWebViewActivity extends Activity {

    private static final String TAG = CDWebViewActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    private WebView webView;
    /**
     * Number of history entries added by the current redirect chain: raised by
     * doUpdateVisitedHistory while a page is loading, reset when a new navigation starts after a
     * finished page, and consumed by the back key.
     */
    private int mRedirectedCount = 0;
    private static final int WEBVIEW_GO_BACK = 0;
    private static final int WEBVIEW_CLOSE = 1;
    /**
     * Turns WEBVIEW_GO_BACK into one goBack of the view and WEBVIEW_CLOSE into finishing the
     * activity; either action is skipped once onDestroy has cleared the view.
     */
    private Handler mBackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WEBVIEW_GO_BACK:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getWebView(CDWebViewActivity.this) != null) {
                                getWebView(CDWebViewActivity.this).goBack();
                            }
                        }
                    });
                    break;

                case WEBVIEW_CLOSE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getWebView(CDWebViewActivity.this) != null) {
                                finish();
                            }
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Static accessors take the activity explicitly and are what the key listener and the web
     * client use to reach its private state.
     */
    public static Handler getBackHandler(CDWebViewActivity activity) {
        return activity.mBackHandler;
    }

    public static int getRedirectedCount(CDWebViewActivity activity) {
        return activity.mRedirectedCount;
    }

    public static WebView getWebView(CDWebViewActivity activity) {
        return activity.webView;
    }

    public static void setRedirectedCount(CDWebViewActivity activity, int count) {
        activity.mRedirectedCount = count;
    }


    public static void openFallbackLink(CDWebViewActivity activity, String url) {
        activity.OpenFallbackURL(url);
    }

    public static void launchOtherApp(CDWebViewActivity activity, WebView view, String url) {
        activity.SendToOtherApp(view, url);
    }

    public static boolean checkAppInstalled(CDWebViewActivity activity, String url) {
        return activity.isAppInstalled(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_activity);
        // The layout must hold a view with id webview; without it no page is loaded and only an
        // error is logged.
        webView = findViewById(R.id.webview);

        if(webView != null) {
            Bundle b = this.getIntent().getExtras();
            String url = b.getString("param_url");
            Log.i(TAG, "Found webView, open web page: " + url);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new CDWebViewClient());
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Only the key release is handled, so one back press acts once rather than on
                    // both down and up.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {

                        // After a redirect chain, one goBack message is queued per counted entry
                        // so the user lands on the page before the chain; e.g. with a count of 2,
                        // two goBack calls run and the count ends at 0. Otherwise the activity
                        // closes, so back never steps through ordinary history.
                        if ((getRedirectedCount(CDWebViewActivity.this) > 0) && getWebView(CDWebViewActivity.this).canGoBack()) {
                            while (getRedirectedCount(CDWebViewActivity.this) > 0) {
                                getBackHandler(CDWebViewActivity.this).sendEmptyMessage(WEBVIEW_GO_BACK);
                                setRedirectedCount(CDWebViewActivity.this, getRedirectedCount(CDWebViewActivity.this) - 1);
                            }
                            setRedirectedCount(CDWebViewActivity.this, 0);
                            return true;
                        } else {
                            getBackHandler(CDWebViewActivity.this).sendEmptyMessage(WEBVIEW_CLOSE);
                            return true;
                        }
                    }
                    // Other keys and the key-down event return false and fall through to the
                    // view's default handling.
                    return false;
                }
            });
            webView.loadUrl(url);
        }else {
            Log.e(TAG, "DID NOT find webView");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field also makes any handler messages still queued do nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the view's back/forward history in the bundle so onRestoreInstanceState can
        // rebuild it after the activity is recreated.
        webView.saveState(outState);
    }

    /**
     * Keeps every navigation inside this activity or hands it to an app, and tracks page load
     * state so redirects can be counted.
     */
    public class CDWebViewClient extends WebViewClient {

        /**
         * True between onPageFinished and the next onPageStarted; starts true so the first
         * navigation counts as a fresh one.
         */
        private boolean mIsPageFinished = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based callback delegates to the string overload so both callbacks share
            // one path.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            // http and https addresses load in the view directly; other schemes, such as intent:
            // URIs, go to a resolving app or to the fallback URL.
            if (URLUtil.isNetworkUrl(url)) {
                if (mIsPageFinished) {
                    // not part of a redirect chain: start counting anew
                    setRedirectedCount(CDWebViewActivity.this, 0);
                }
                view.loadUrl(url);
            } else if (checkAppInstalled(CDWebViewActivity.this, url)) {
                launchOtherApp(CDWebViewActivity.this, view, url);
                // the app opens the link, so the view does not load it
                return true;
            } else {

                // No app handles the URL, so its browser_fallback_url extra is tried instead.
                openFallbackLink(CDWebViewActivity.this, url);


            }

            // Every case reports the URL as handled, so the view itself never loads the original
            // address.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mIsPageFinished = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mIsPageFinished = true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            // A history entry recorded while a page is still loading is counted as a redirect hop
            // for the back key to skip later.
            if (!mIsPageFinished)
                setRedirectedCount(CDWebViewActivity.this, getRedirectedCount(CDWebViewActivity.this) + 1);
        }

    }

    /**
     * Parses the URL as an intent: URI and loads its browser_fallback_url extra only when that is
     * an http or https address. A missing or non-network fallback, or an unparsable URL, leaves
     * the view unchanged; the parse failure only prints a stack trace.
     */
    private void OpenFallbackURL(String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            String fallbackUrl = intent.getStringExtra("browser_fallback_url");

            if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl)) {
                webView.loadUrl(fallbackUrl);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether any activity resolves an ACTION_VIEW intent for the URI; nothing is started
     * here.
     */
    private boolean isAppInstalled(String uri) {
        boolean installed = false;
        Uri realUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, realUri);
        ComponentName info = intent.resolveActivity(getPackageManager());
        if (info != null) {
            installed = true;
        }
        return installed;
    }

    /**
     * shouldOverrideUrlLoading calls this only after isAppInstalled found a handler.
     */
    private void SendToOtherApp(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.getContext().startActivity(intent);


    }

}
