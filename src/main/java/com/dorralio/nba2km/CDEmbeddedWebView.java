/*
 * Shows a WebView in a fragment laid over the calling activity's current view, loading one URL at
 * a given position and size with optional HTTP authentication credentials. openEmbeddedWebBrowser
 * packs the arguments into a Bundle. openBrowser removes any earlier instance and adds a new
 * fragment on the UI thread, and onCreateView builds the WebView, stores the credentials and loads
 * the URL, keeping the layout hidden until a page finishes. CDWebViewClient reports page state
 * (canGoBack, isOpen, authFailed) to native code through deliverBundle with code 55, and closes
 * the browser on HTTP errors whose URL matches no exception prefix. Static fields hold the single
 * current instance, the parent activity, the open flag and the credentials, and mLock guards the
 * instance and activity between calling threads and the UI thread.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CDEmbeddedWebView extends Fragment {
    private static final String TAG = "CDEmbeddedWebView";
    private static final boolean DEBUG = false;

    /**
     * Set in onCreateView to true only when the "sandbox" argument equals 1; it selects which
     * allowed origin shouldInterceptRequest writes.
     */
    public static boolean isSandbox = false;

    final static SimpleDateFormat formatter = new SimpleDateFormat("E, dd MMM yyyy kk:mm:ss", Locale.US);
    private RelativeLayout mLayout = null;
    public WebView mWebView = null;
    /**
     * Monitor shared by the open and close paths so that mParentActivity and mEmbeddedWebView are
     * read and replaced consistently between the calling thread and the UI thread.
     */
    private static Object mLock = new Object();
    /**
     * Recorded by openBrowser and null until the first open; used to post work to the UI thread
     * and to reach the fragment manager.
     */
    private static StaticLibLoader mParentActivity = null;
    /**
     * The one live browser fragment; openBrowser assigns it only after the add transaction is
     * committed, and internalCloseEmbeddedWebBrowser clears it.
     */
    private static CDEmbeddedWebView mEmbeddedWebView = null;
    /**
     * True only between onPageFinished and the next page start or close, so TryGoBack ignores back
     * presses while a page is still loading.
     */
    private static boolean mIsOpen = false;

    private static boolean initedAuthInfo = false;

    /**
     * Credentials from the last openEmbeddedWebBrowser call, used as the fallback in
     * onReceivedHttpAuthRequest when the WebView database holds no pair for the host and realm.
     */
    private static String mAuthPassword = "";
    private static String mAuthUsername = "";

    /**
     * Event codes passed to onEmbeddedBrowserEvent: REDIRECT asks native code whether a navigation
     * may proceed, and CLOSED reports removal.
     */
    private static int EBROWSER_REDIRECT = 0;
    private static int EBROWSER_CLOSED = 1;

    /**
     * Counts history updates that happen while a page is still loading. Example: a link on a
     * finished page resets it to 0, and two redirects before onPageFinished leave it at 2.
     */
    private int mRedirectedCount = 0;

    private static final int WEBVIEW_GO_BACK = 0;
    private static final int WEBVIEW_CLOSE = 1;

    /**
     * Runs on the main looper and turns the messages posted by TryGoBack into a WebView back step
     * or a full close, so TryGoBack can be called from any thread.
     */
    private Handler mBackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void  handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case WEBVIEW_GO_BACK:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            goBack();
                        }
                    });
                    break;

                case WEBVIEW_CLOSE:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the fragment first, then clears the open flag and tells
                            // native code with isOpen=0.
                            closeEmbeddedBrowser();
                            Bundle bundle = new Bundle();
                            bundle.putInt("isOpen", 0);
                            mIsOpen = false;
                            CDAndroidNativeCalls.deliverBundle(55, bundle);
                        }
                    });
                    break;
            }
        }
    };

    public class CDWebViewClient extends WebViewClient{

        /**
         * Starts true, becomes false in onPageStarted and true again in onPageFinished; it decides
         * whether a history update counts as a redirect and whether a navigation resets the count.
         */
        private boolean mIsPageFinished = true;
        /**
         * Extra URL prefixes whose HTTP errors are ignored; null means only the built-in list
         * applies.
         */
        private String[] mErrorExceptionStrings = null;

        private CDWebViewClient(){
            super();
        }

        /**
         * Static entry point that sets the extra error-exception prefixes on the given client.
         */
        public static void applyErrorExceptionStrings(CDWebViewClient client, String[] exceptionStrings)
        {
            client.setErrorExceptionStrings(exceptionStrings);
        }

        private void setErrorExceptionStrings(String[] exceptionStrings)
        {
            mErrorExceptionStrings = exceptionStrings;
        }

        /**
         * Gets the authentication credential (username and password) that is
         * stored in a WebView's cache for the given host and realm.
         *
         * @param host      The host to which the credential applies.
         * @param realm     The realm to which the credential applies.
         * @return The username/password pair.
         */
        @SuppressWarnings("deprecation")
        public String[] deprecatedGetUserAuth(WebView view, String host, String realm) {
            // Reads credentials cached by the WebView itself for this host and realm through the
            // deprecated API.
            return view.getHttpAuthUsernamePassword(host, realm);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
        {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Only updates that arrive before the current load finishes are counted as redirects.
            if (!mIsPageFinished)
            {
                setRedirectedCount(CDEmbeddedWebView.this, getRedirectedCount(CDEmbeddedWebView.this) + 1);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            String url = request.getUrl().toString();

            // Native code decides whether the navigation is allowed. Returning true means the
            // WebView never navigates on its own, so an allowed URL is loaded here and a refused
            // one is dropped.
            if (CDAndroidNativeCalls.onEmbeddedBrowserEvent(getBrowserRedirectEvent(), url))
            {
                // A navigation that starts from a finished page begins a new redirect chain, so
                // the count goes back to 0.
                if (mIsPageFinished)
                {
                    setRedirectedCount(CDEmbeddedWebView.this, 0);
                }
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Overload called on older API levels; it uses the same native gate but does not touch
            // the redirect count.
            boolean handleOverride = true;

            if (CDAndroidNativeCalls.onEmbeddedBrowserEvent(getBrowserRedirectEvent(), url))
            {
                view.loadUrl(url);
            }

            return handleOverride;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

            Bundle bundle = new Bundle();
            // Read after super so the flag reflects the history of the page now starting.
            int canGoBack = (mWebView.canGoBack() ? 1 : 0);

            view.requestFocus();
            mIsPageFinished = false;

            bundle.putInt("canGoBack", canGoBack);
            // Cleared during loading so TryGoBack returns false and the caller handles back
            // presses itself until the page finishes.
            mIsOpen = false;
            CDAndroidNativeCalls.deliverBundle(55, bundle);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            // The layout was created GONE in onCreateView, so the first finished page is what
            // makes the browser visible.
            mLayout.setVisibility(View.VISIBLE);

            Bundle bundle = new Bundle();
            int canGoBack = (mWebView.canGoBack() ? 1 : 0);

            mIsPageFinished = true;

            bundle.putInt("canGoBack", canGoBack);
            bundle.putInt("isOpen", 1);
            // Native code gets isOpen=1 and the back state each time a page finishes loading.
            mIsOpen = true;
            CDAndroidNativeCalls.deliverBundle(55, bundle);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
        {
            // Built-in prefixes whose HTTP error responses are ignored instead of closing the
            // browser.
            final String[] exceptionStrings = {
                                                "https://passport.twitch.tv/",
                                                "https://gql.twitch.tv/",
                                                "https://www.epicgames.com/id/api",
                                                "https://talon-website-prod.ak.epicgames.com",
                                                "https://accounts.nintendo.com/",
                                                "https://discord.com/api/v9/"
                                              };

            final String requestUrl = request.getUrl().toString();

            for (String exceptionString : exceptionStrings)
            {
                // A plain prefix match: any request URL that begins with one of these strings,
                // whatever path follows, returns without closing.
                if (requestUrl.startsWith(exceptionString))
                {
                    return;
                }
            }

            /* Additional dynamic exceptions */
            if (mErrorExceptionStrings != null)
            {
                for (String exceptionString : mErrorExceptionStrings)
                {
                    if (requestUrl.startsWith(exceptionString))
                    {
                        return;
                    }
                }
            }

            /* close unless it's an exception */
            closeEmbeddedBrowser();
            Bundle bundle = new Bundle();

            // Any other HTTP error response closes the browser and reports authFailed=1 together
            // with isOpen=0.
            bundle.putInt("authFailed", 1);

            bundle.putInt("isOpen", 0);
            mIsOpen = false;
            CDAndroidNativeCalls.deliverBundle(55, bundle);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host,
                                              String realm)
        {
            String username = null;
            String password = null;

            // Credentials are looked up only when the handler permits stored ones. The WebView
            // database comes first (onCreateView writes to it), then the credentials from the open
            // call.
            if (handler.useHttpAuthUsernamePassword() && view != null)
            {
                String up[] = null;
                WebViewDatabase db = WebViewDatabase.getInstance(getActivity());
                up = db.getHttpAuthUsernamePassword(host, realm);
                // A stored entry is used only if it holds exactly a username and a password.
                if (up != null && up.length == 2)
                {
                    username = up[0];
                    password = up[1];
                }
                else
                {
                    username = getAuthUsername();
                    password = getAuthPassword();
                }
            }
            // If no pair was found, proceed is not called.
            if (username != null && password != null)
            {
                handler.proceed(username, password);
            }
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            // Three cases are handled: favicon requests, requests whose URL contains the first
            // host substring, and requests to the two auth API prefixes that carry an "origin"
            // header. Each is answered locally with status 200 and a null body, echoing the
            // request headers plus any added allow-origin headers.
            String urlPath = request.getUrl().getPath();
            Map<String, String> headers = new HashMap<>();
            String requestURL = request.getUrl().toString();
            Map<String, String> existingHeaders = request.getRequestHeaders();

            headers.putAll(existingHeaders);

            // Matches by path suffix only, so both "/favicon.ico" and "/x/favicon.png" are
            // answered; the path can be null for URLs without one.
            if (urlPath != null && (urlPath.endsWith("/favicon.ico") || urlPath.endsWith("/favicon.png")))
            {
                /* Answer favicon requests with an empty icon */
                return new WebResourceResponse("image/x-icon", "", 200, "OK", headers, null);
            }
            else if (requestURL.contains("km.playstation.net") && !headers.containsKey("Access-Control-Allow-Origin"))
            {
                // Reached only when the request does not already carry an allow-origin header. The
                // sandbox flag selects the origin, and sandbox mode also allows any request
                // header.
                if (CDEmbeddedWebView.isSandbox) {
                    headers.put("Access-Control-Allow-Origin", "https://my.sp-int.account.sony.com");
                    headers.put("Access-Control-Allow-Headers", "*");
                } else {
                    headers.put("Access-Control-Allow-Origin", "https://id.sonyentertainmentnetwork.com");
                }
                return new WebResourceResponse("text/plain", "UTF-8", 200, "OK", headers, null);
            }
            else if (headers.containsKey("origin") &&
                    (requestURL.contains("https://auth.api.sp-int.sonyentertainmentnetwork.com") ||
                    requestURL.contains("https://auth.api.sonyentertainmentnetwork.com")))
            {
                // The "origin" lookup is an exact, case-sensitive map key, so a request header
                // spelled differently does not enter this branch.
                if (CDEmbeddedWebView.isSandbox) {
                    headers.put("Access-Control-Allow-Origin", "https://my.sp-int.account.sony.com");
                    headers.put("Access-Control-Allow-Headers", "*");
                } else {
                    headers.put("Access-Control-Allow-Origin", "https://id.sonyentertainmentnetwork.com");
                }
                return new WebResourceResponse("text/plain", "UTF-8", 200, "OK", headers, null);
            }
            // Every other request is left to the default loading.
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Returns true whenever an open browser with a WebView exists, queuing either a back step or a
     * close; otherwise it returns false so the caller can handle the back press.
     */
    public static boolean TryGoBack()
    {
        boolean handled = false;

        if(mEmbeddedWebView != null)
        {
            WebView webView = mEmbeddedWebView.mWebView;

            if(webView != null && mIsOpen)
            {
                if(webView.canGoBack())
                {
                    handled = true;
                    mEmbeddedWebView.mBackHandler.sendEmptyMessage(WEBVIEW_GO_BACK);
                }
                else
                {
                    handled = true;
                    mEmbeddedWebView.mBackHandler.sendEmptyMessage(WEBVIEW_CLOSE);
                }
            }
        }

        return handled;
    }

    /**
     * Posts the close to the UI thread. The instance is checked again inside the lock there
     * because it may have been cleared between posting and running, and native code is told
     * isOpen=0 only when an instance was closed.
     */
    public static void closeEmbeddedWebBrowser()
    {
        synchronized(mLock) {
            if (mParentActivity != null)
            {
                mParentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized(mLock) {
                            if (mEmbeddedWebView == null) {
                                return;
                            }
                            closeEmbeddedBrowser();
                        }

                        Bundle bundle = new Bundle();
                        bundle.putInt("isOpen", 0);
                        mIsOpen = false;
                        CDAndroidNativeCalls.deliverBundle(55, bundle);
                    }
                });
            }
        }
    }

    /**
     * Store HTTP authentication credentials for a given host and realm.
     *
     * @param host     The host to which the credentials apply.
     * @param realm    The realm to which the credentials apply.
     * @param username The username
     * @param password The password
     */
    @SuppressWarnings("deprecation")
    private void deprecatedSetHttpAuth(String host, String realm, String username, String password)
    {
        // Caches credentials on this WebView through the deprecated API.
        mWebView.setHttpAuthUsernamePassword(host, realm, username, password);
    }

    /**
     * Posts the back step to the UI thread; the null check runs there because the instance may be
     * cleared or not yet assigned.
     */
    public static void embeddedWebBrowserGoBack()
    {
        synchronized(mLock) {
            if (mParentActivity != null)
            {
                mParentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (getEmbeddedWebView() != null) {
                            getEmbeddedWebView().goBack();
                        }
                    }
                });
            }
        }
    }

    /**
     * Tries two candidates: first the activity's current view, then the window's root view. Each
     * is walked up its parents to the nearest ViewGroup, and a negative id (no id) is replaced
     * with a generated one, because the fragment transaction needs a container id.
     */
    private static View getParentView(StaticLibLoader parentActivity)
    {
        int tries = 0;
        View parentView = null;
        while (tries < 2) {
            if (tries == 0) {
                parentView = parentActivity.getCurrentView();
            } else {
                parentView = parentActivity.getWindow().getDecorView().getRootView();
            }
            while (parentView != null && !(parentView instanceof ViewGroup)) {
                parentView = (View) parentView.getParent();
            }
            if (parentView != null && parentView instanceof ViewGroup) {
                if (parentView.getId() < 0) {
                    parentView.setId(View.generateViewId());
                }
                return parentView;
            }
            tries++;
        }
        return null;
    }

    public static RelativeLayout getLayout(CDEmbeddedWebView view)
    {
        return view.mLayout;
    }

    /**
     * Removes the fragment with commitAllowingStateLoss so closing still works after the activity
     * has saved its state. The CLOSED event is sent even when no browser was open.
     */
    private static void internalCloseEmbeddedWebBrowser()
    {
        if (mParentActivity != null && mEmbeddedWebView != null)
        {
            FragmentManager fm = mParentActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(mEmbeddedWebView);
            ft.commitAllowingStateLoss();
            mEmbeddedWebView = null;
        }
        CDAndroidNativeCalls.onEmbeddedBrowserEvent(EBROWSER_CLOSED, "");
    }

    public static int getRedirectedCount(CDEmbeddedWebView view)
    {
        return view.mRedirectedCount;
    }

    public static void setRedirectedCount(CDEmbeddedWebView view, int count)
    {
        view.mRedirectedCount = count;
    }

    public static int getBrowserRedirectEvent()
    {
        return EBROWSER_REDIRECT;
    }

    public static String getAuthPassword() { return mAuthPassword; }

    public static String getAuthUsername() { return mAuthUsername; }

    public static CDEmbeddedWebView getEmbeddedWebView()
    {
        return mEmbeddedWebView;
    }

    /**
     * Records the parent and removes any previous browser under the lock, then finds the container
     * on the caller's thread. Returns true once the fragment add is posted, so getEmbeddedWebView
     * can still be null briefly afterwards; it returns false only when no container view exists.
     */
    private static boolean openBrowser(Activity parentActivity, Bundle bundle)
    {
        final StaticLibLoader fragParentActivity = (StaticLibLoader)parentActivity;
        synchronized(mLock) {
            mParentActivity = fragParentActivity;
            internalCloseEmbeddedWebBrowser();
        }

        final View fparentView = getParentView(fragParentActivity);
        if (fparentView == null)
        {
            Log.i(TAG, "Error: Unable to find ParentView");
            return false;
        }

        mParentActivity.runOnUiThread(new Runnable() {
            public void run() {
                FragmentManager fm = fragParentActivity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                CDEmbeddedWebView embeddedWebView = new CDEmbeddedWebView();
                embeddedWebView.setArguments(bundle);
                // Adding with the container's id makes that ViewGroup the container passed to
                // onCreateView.
                ft.add(fparentView.getId(), embeddedWebView, null);
                ft.commit();
                synchronized (mLock) {
                    mEmbeddedWebView = embeddedWebView;
                }
            }
        });
        return true;
    }

    /**
     * Returns true without opening anything when the activity is not a StaticLibLoader. The
     * credentials are stored statically before opening, and the bundle keys are read back by
     * onCreateView.
     */
    public static boolean openEmbeddedWebBrowser(Activity parentActivity, String url, String authUsername, String authPassword, int posX, int posY, int width, int height, int sandbox)
    {
        boolean opened = true;
        if (parentActivity instanceof StaticLibLoader)
        {
            Bundle bundle = new Bundle();

            bundle.putString("param_url", url);
            bundle.putInt("posX", posX);
            bundle.putInt("posY", posY);
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            bundle.putInt("sandbox", sandbox);
            bundle.putString("authUsername", authUsername);
            bundle.putString("authPassword", authPassword);
            mAuthUsername = authUsername;
            mAuthPassword = authPassword;
            opened = openBrowser(parentActivity, bundle);
        }

        return opened;
    }

    /**
     * Exposes the monitor so other classes can synchronise with the open and close paths.
     */
    public static Object getLock() {
            return mLock;
    }

    public static void setEmbeddedWebView(CDEmbeddedWebView embeddedWebView) {
        mEmbeddedWebView = embeddedWebView;
    }

    public static void setOpen(boolean isOpen) {
        mIsOpen = isOpen;
    }

    public static void closeEmbeddedBrowser()
    {
        internalCloseEmbeddedWebBrowser();
    }

    public void goBack()
    {
        // mWebView is null until onCreateView runs, so an early back request does nothing.
        if(mWebView != null)
        {
            mWebView.goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        mWebView = new WebView(getActivity());
        // DOM storage is turned on before loading so pages that use web storage work.
        mWebView.getSettings().setDomStorageEnabled(true);
        Bundle args = getArguments();
        String url = args.getString("param_url");
        String authPassword, authUsername;

        // Missing keys default to -1, and a missing sandbox key defaults to 0, which is not
        // sandbox.
        int posX = args.getInt("posX", -1);
        int posY = args.getInt("posY", -1);
        int width = args.getInt("width", -1);
        int height = args.getInt("height", -1);
        int sandbox = args.getInt("sandbox", 0);

        isSandbox = sandbox == 1;

        authUsername = args.getString("authUsername", "");
        authPassword = args.getString("authPassword", "");

        if (!authUsername.isEmpty() && !authPassword.isEmpty() && authUsername.length() > 0 && authPassword.length() > 0)
        {
            String realm = "";
            String host = "";

            try
            {
                URL urlObj = new URL(url);
                String protocol = urlObj.getProtocol();
                host = protocol + "://" + urlObj.getHost();
                realm = urlObj.getPath();
            } catch (MalformedURLException e)
            {
                // After a parse failure, host and realm stay empty strings and the credentials are
                // still stored under them.
                Log.e(TAG, "View onCreateView: Unable to parse url.");
                e.printStackTrace();
            }

            WebViewDatabase db = WebViewDatabase.getInstance(getActivity());
            db.setHttpAuthUsernamePassword(host, realm, authUsername, authPassword);
        }

        /* Enable Javascript */
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        CDWebViewClient webClient = new CDWebViewClient();
        // Extra ignored-error prefixes come from the cloud setting named here and are added to the
        // client's built-in list.
        webClient.setErrorExceptionStrings(CDAndroidNativeCalls.getCloudSettingStrings("AndroidEmbeddedWebViewIgnoreError"));
        mWebView.setWebViewClient(webClient);

        // Loading starts before the layout is attached; the layout stays hidden until
        // onPageFinished.
        mWebView.loadUrl(url);

        int rightMargin = 0;
        int bottomMargin = 0;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        params.leftMargin = posX;
        params.topMargin = posY;
        if (container != null) {
            // Margins place a MATCH_PARENT WebView inside the requested rectangle. Example:
            // container width 1080, posX 40 and width 1000 give a right margin of 40; a container
            // not yet measured has width 0, so the margin is clamped to 0.
            rightMargin = Math.max(0, container.getWidth() - (posX + width));
            bottomMargin = Math.max(0, container.getHeight() - (posY + height));
        }
        params.rightMargin = rightMargin;
        params.bottomMargin = bottomMargin;

        mLayout = new RelativeLayout(getActivity());
        mLayout.addView(mWebView, params);
        // Hidden until the first page finishes so a blank WebView is not shown while it loads.
        mLayout.setVisibility(View.GONE);
        return mLayout;
    }
}
