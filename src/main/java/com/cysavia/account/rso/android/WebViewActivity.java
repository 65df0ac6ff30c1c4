/*
 * Hosts a login page in a full-screen WebView and relays traffic between that page and native
 * code, which is reached through the ptr value that every native call takes. The static launch
 * method packs its arguments into intent extras, and onCreate reads them to set up the theme, the
 * immersive mode, the WebView client, the JavaScript bridges and the first page load. Page scripts
 * call the two bridge objects, which forward strings to native code. Native code pushes data back
 * through sendJavaScriptMessage, addFoundationResponse, loadUrl and loadData, and ends the session
 * through Finish or Destroy. Navigation requests go through handleUrlLoading, where native code
 * chooses between allowing, denying or opening an external browser, and onDestroy reports the
 * close to native code once.
 */
package com.cysavia.account.rso.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.webkit.WebResourceRequestCompat;
import androidx.webkit.WebViewClientCompat;
import androidx.webkit.WebViewFeature;

import com.cysavia.pp.sdk.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {

    // This flag can be flipped to switch from using evaluateJavascript (API >=19)
    // to using a polling mechanism from the JS side. If flipped to true, the JS side
    // will need to start polling for Foundation responses via the getResponses() interface method.
    private static final boolean USE_JS_POLLING = false;

    /**
     * Intent extra keys, written by launch and read back in onCreate, setWebViewConfigurations,
     * onResume and onWindowFocusChanged.
     */
    private static final String PTR = "ptr";
    private static final String URI = "uri";
    private static final String LOCALE = "locale";
    private static final String DISPLAY_CANCEL = "displayCancel";
    private static final String SOFTWARE_RENDERING = "softwareRendering";
    /**
     * Public error codes. Only NetworkError is used in this class: loadErrorPage puts it into the
     * error page query as error=2.
     */
    public static final int UnexpectedLoginPageError = 1;
    public static final int NetworkError = 2;
    public static final int AuthenticationError = 3;
    public static final int PromoteRequirementsNotMet = 4;
    private static final String DEBUG = "debug";
    /**
     * The name under which FoundationJavascriptInterface is visible to page scripts; onDestroy
     * removes it by the same name.
     */
    private static final String JS_FOUNDATION_INTERFACE = "foundation";
    private static final String BRIDGE_NAME = "riotSDK";
    private static final String BRIDGE_MESSAGE_HANDLER = "onRiotSDKMessage";
    /**
     * Asset root that loadUrl puts in front of the path of every file URL.
     */
    private static final String FILE_PATH = "file:///android_asset/mobile-ui";
    private static final String ERROR_URL = "file:///error.html";
    // Where loadUrl maps ERROR_URL; the WebView reports the error page's failures under this URL.
    private static final String MAPPED_ERROR_URL = FILE_PATH + "/error.html";
    /**
     * Sentinel for "no native side". Every native call in this class is skipped while ptr holds
     * it.
     */
    private static final int INVALID_PTR = -1;

    /**
     * Returned by the native decidePolicyForNavigationAction and mapped to WebView actions in
     * handleUrlLoading.
     */
    enum WebViewNavigationDecision {
        Allow,
        Deny,
        OpenInBrowser
    }

    /**
     * Milliseconds between the repeated attempts to hide the system bars again while they are
     * showing.
     */
    private final int NAV_DISMISS_DELAY = 2000;
    /**
     * Threshold that oldWebViewClient compares the installed WebView version against, one
     * dot-separated part at a time.
     */
    private final int[] WEBVIEWCLIENT_PATCH = {7, 3, 0, 0, 0};

    /**
     * Launch URI from the intent, passed as the base URI to every navigation policy check.
     */
    private String uri;
    private long ptr = INVALID_PTR;
    /**
     * Starts as true, so a close through the close button or the back key reaches onClose as
     * user-initiated; only Finish sets it otherwise.
     */
    private boolean mUserInitializedClose = true;
    /**
     * Set to true when the fullscreen flag is cleared or the window gains focus; while it stays
     * true, checkImmersiveMode keeps re-posting itself.
     */
    private boolean isSystemUiVisible = false;
    /**
     * Written by the touch listener in onCreate. When it is true, OpenInBrowser navigations stay
     * inside the WebView.
     */
    private boolean ignoreNavigationPolicy = false;
    /**
     * Queue of responses for the polling mode. It is only created when USE_JS_POLLING is true, and
     * flushFoundationResponses drains it.
     */
    private List<String> foundationJavascriptResponses;

    private final Handler navDismissHandler = new Handler();
    private final Runnable checkSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            checkImmersiveMode();
        }
    };
    /**
     * Runs every NAV_DISMISS_DELAY ms while the bars are visible. The loop stops once the
     * visibility listener sees the fullscreen flag again and sets isSystemUiVisible to false, or
     * once focus loss clears the handler.
     */
    private void checkImmersiveMode() {
        if (isSystemUiVisible) {
            setImmersiveMode();
            navDismissHandler.postDelayed(checkSystemUiRunnable, NAV_DISMISS_DELAY);
        }
    }
    /**
     * Exposed to page scripts as JS_FOUNDATION_INTERFACE. Its methods run on the WebView's binder
     * thread, not the UI thread, which is why closeWebView goes through Finish and its
     * runOnUiThread.
     */
    class FoundationJavascriptInterface {
        private WebViewActivity activity;
        private long ptr;

        FoundationJavascriptInterface(WebViewActivity activity, long ptr) {
            this.activity = activity;
            this.ptr = ptr;
        }

        @JavascriptInterface
        public void closeWebView(final boolean userInitialized) {
            activity.Finish(userInitialized);
        }

        @JavascriptInterface
        public boolean execute(String msg) {
            // The activity's ptr, not the copy taken at creation, so nothing is sent after Destroy.
            long ptr = activity.ptr;
            // After Destroy, or when no ptr came with the intent, messages are dropped without an
            // error.
            if (ptr != INVALID_PTR) {
                try {
                    onDeprecatedJavaScriptMessage(ptr, msg);
                } catch (UnsatisfiedLinkError e) {
                    logError("Error finding onDeprecatedJavaScriptMessage handler");
                }
            }
            // Tells the page whether it has to poll getResponses; with the flag false, responses
            // are pushed through addFoundationResponse instead.
            return USE_JS_POLLING;
        }

        @JavascriptInterface
        public boolean useFoundationLogin() {
            return true;
        }

        @JavascriptInterface
        public String getResponses() {
            // With polling off, the queue is never created, so this throw stops calls before
            // flushFoundationResponses is reached.
            if (!USE_JS_POLLING) {
                throw new Error("Do not use polling for API 19 and higher");
            }

            return activity.flushFoundationResponses();
        }
    }

    /**
     * Exposed to page scripts under BRIDGE_NAME. It carries the newer message path, which native
     * code answers through sendJavaScriptMessage.
     */
    class RiotSDKJSBridge {
        private WebViewActivity activity;
        private long ptr;

        RiotSDKJSBridge(WebViewActivity activity, long ptr) {
            this.activity = activity;
            this.ptr = ptr;
        }

        @JavascriptInterface
        public void sendMessage(String msg) {
            // The activity's ptr, not the copy taken at creation, so nothing is sent after Destroy.
            long ptr = activity.ptr;
            if (ptr != INVALID_PTR) {
                try {
                    onJavaScriptMessage(ptr, msg);
                } catch (UnsatisfiedLinkError e) {
                    logError("Error finding onJavaScriptMessage handler");
                }
            }

        }
    }

    /**
     * Native callbacks. Each one takes ptr first, and each call site catches UnsatisfiedLinkError,
     * so a missing native library only produces a log entry.
     */
    static native void onLaunch(long ptr, WebViewActivity activity);
    static native void onDeprecatedJavaScriptMessage(long ptr, String msg);
    static native void onJavaScriptMessage(long ptr, String msg);
    static native void onClose(long ptr, boolean userInvoked);
    static native String localizedString(long ptr, String id);
    static native void onJavaScriptError(long ptr, String msg);
    static native WebViewNavigationDecision decidePolicyForNavigationAction(long ptr, String uri, String baseUri);
    static native void onError(long ptr, String msg);

    /**
     * The context may not be an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start from it.
     * CLEAR_TOP brings the task back to an existing instance and clears any activities above it.
     */
    static void launch(long ptr, Context context, String uri, String locale, boolean displayCancel, boolean debug, boolean softwareRendering) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PTR, ptr);
        intent.putExtra(URI, uri);
        intent.putExtra(LOCALE, locale);
        intent.putExtra(DISPLAY_CANCEL, displayCancel);
        intent.putExtra(DEBUG, debug);
        intent.putExtra(SOFTWARE_RENDERING, softwareRendering);
        context.startActivity(intent);
    }

    /**
     * On API 30 and later only the status bar is hidden, and a swipe shows it for a short time.
     * Older versions use sticky immersive flags that hide both the status bar and the navigation
     * bar.
     */
    private void setImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(true);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Called from onCreate, onResume and onWindowFocusChanged. Each call hides the bars again and
     * replaces the single visibility listener, so listeners do not pile up.
     */
    private void hideNavigationBarOnInteraction() {
        View decorView = getWindow().getDecorView();
        setImmersiveMode();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared FULLSCREEN flag means the user has brought the bars back. Removing any
                // pending runnable before posting keeps at most one hide attempt scheduled.
                isSystemUiVisible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
                if (isSystemUiVisible) {
                    navDismissHandler.removeCallbacks(checkSystemUiRunnable);
                    navDismissHandler.postDelayed(checkSystemUiRunnable, NAV_DISMISS_DELAY);
                }
            }
        });
    }

    /**
     * Keeps the login content above the soft keyboard by padding the root view by the height that
     * is hidden. The listener runs on every global layout but only acts when the visible height
     * has changed.
     */
    private void setSystemUIResizeListener(final boolean displayCancel) {
        final View decorView = getWindow().getDecorView();

        if (decorView == null) {
            return;
        }
        final ViewTreeObserver observer = decorView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int previousHeight;

            @Override
            public void onGlobalLayout() {
                // Looked up on each layout pass, because the listener is added in onCreate before
                // setContentView has created this view.
                final View loginRoot = findViewById(R.id.loginRoot);
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.bottom - r.top;

                if (visibleHeight != previousHeight) {
                    int rootViewHeight = decorView.getRootView().getHeight();
                    int heightDiff = rootViewHeight - visibleHeight;

                    // More than a quarter of the root height hidden is taken as a keyboard.
                    // Example: root 2000 and visible 1400 give a difference of 600 > 500, so the
                    // bottom padding is 600; visible 1900 gives 100, so the padding is 0. With
                    // displayCancel the padding always stays at 0.
                    if ((heightDiff > rootViewHeight / 4) && !displayCancel) {
                        loginRoot.setPadding(0, 0, 0, heightDiff);
                    } else {
                        loginRoot.setPadding(0, 0, 0, 0);
                    }
                    loginRoot.requestLayout();
                    previousHeight = visibleHeight;
                }
            }
        });
    }

    /**
     * Returns true when the installed WebView version is below WEBVIEWCLIENT_PATCH, or when a part
     * of it is not numeric. Missing parts on either side count as 0. Example: "72.0.3626.105"
     * gives 72 against 7, which is greater, so the result is false. "6.1" gives 6 < 7, so the
     * result is true. "7.3" pads to match 7.3.0.0.0 exactly and returns false. "7.3.0-beta" fails
     * to parse and returns true.
     */
    private boolean oldWebViewClient() {
        PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
        Log.i("WebViewActivity", String.format("WebView Version: %s", webViewPackage.versionName));
        String[] versionSplit = webViewPackage.versionName.split("\\.");
        // iterate through patch version.major.minor.patch.extra (ie. [majour, minor, patch, extra])
        for (int i = 0, maxLength = Math.max(versionSplit.length, WEBVIEWCLIENT_PATCH.length); i < maxLength; i++) {
            Integer compare;
            // if i < versionSplit.length, then parse the String and convert to Integer, else default value.
            try {
                compare = i < versionSplit.length ? Integer.parseInt(versionSplit[i]) : 0;
            } catch (NumberFormatException e) {
                Log.e("WebViewActivity", "Error parsing package versionName", e);
                return true;
            }
            // if i < WEBVIEWCLIENT_PATCH.length, then compare to that value, else default value.
            compare = compare.compareTo(i < WEBVIEWCLIENT_PATCH.length ? WEBVIEWCLIENT_PATCH[i] : 0);
            // The first part that is not equal decides the result; equal parts move on to the next
            // position.
            if (compare == 0) {
                // keep digging through the dot-separated comparisons
                continue;
            }
            // otherwise return: version < patch ? true : false;
            return compare < 0;
        }

        // versions are eqivalent, WebViewClientCompat more likely to function
        return false;
    }

    /**
     * The return value follows shouldOverrideUrlLoading: true means the WebView must not load the
     * URL itself. The native policy sees both the target and the launch URI.
     */
    public boolean handleUrlLoading(WebView webView, String url, Boolean notRedirect, Activity activity) {
        // Handle request!
        try {
            WebViewNavigationDecision decision = decidePolicyForNavigationAction(ptr, url, uri);

            switch (decision) {
                case Allow: {
                    // The URL is loaded explicitly here, and false is still returned.
                    webView.loadUrl(url);
                    return false;
                }

                case Deny: {
                    // A denied navigation keeps the spinner up and the WebView hidden instead of
                    // showing a page.
                    setLoadingIndicator(true);
                    return true;
                }

                case OpenInBrowser: {
                    // The old client always opens the browser. The compat client opens it only for
                    // a non-redirect navigation, unless the last touch set ignoreNavigationPolicy.
                    // Otherwise the URL loads inside the WebView.
                    if (oldWebViewClient() || (notRedirect && !ignoreNavigationPolicy)) {
                        NativeBrowser.openInBrowser(activity, url);
                        return true;
                    }
                    webView.loadUrl(url);
                    return true;
                }
            }
        } catch (UnsatisfiedLinkError e) {
            logError("Error finding decidePolicyForNavigationAction handler");
            setLoadingIndicator(true);
            return true;
        } catch (ActivityNotFoundException e) {
            logError("Activity not found to open url. Check that the device has a browser installed.");
            String toastText = localizedString(ptr, "mobile_ui_error_no_browser");
            if (toastText.isEmpty()) {
                toastText = getString(R.string.toast_error_fallback_text);
            }
            showErrorToast(toastText);
            return true;
        }

        // Reached only if the switch matches none of the three cases; the load is blocked.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate creates any views; displayCancel chooses
        // between a windowed theme and a fullscreen theme.
        Intent intent = getIntent();

        final boolean displayCancel = intent.getBooleanExtra(DISPLAY_CANCEL, false);
        if (displayCancel) {
            setTheme(android.R.style.Theme_Material_NoActionBar);
        } else {
            setTheme(android.R.style.Theme_Material_NoActionBar_Fullscreen);
        }
        super.onCreate(savedInstanceState);

        // The polling queue is only created when polling is enabled.
        if (USE_JS_POLLING) {
            foundationJavascriptResponses = new ArrayList<>();
        }

        // Turns off the system transition, so the slide and fade animations started below are the
        // only visible motion.
        overridePendingTransition(0, 0);
        if (!displayCancel) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        if (intent.getBooleanExtra(DEBUG, false)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        setSystemUIResizeListener(displayCancel);

        if (!displayCancel) {
            hideNavigationBarOnInteraction();
        }

        setContentView(R.layout.activity_webview_login);

        // Get data from intent
        ptr = intent.getLongExtra(PTR, INVALID_PTR);
        // With no ptr, logError cannot reach native code either. In the URI and locale checks
        // below, ptr is already valid, so those errors do reach onError before the activity
        // closes.
        if (ptr == INVALID_PTR) {
            // no ptr to call back to, cannot return error so close webview
            logError("No ptr defined for webview");
            Finish(false);
            return;
        }

        final String launchUri = intent.getStringExtra(URI);
        if (launchUri == null) {
            logError("No URI defined for webview");
            Finish(false);
            return;
        }

        final String locale = intent.getStringExtra(LOCALE);
        if (locale == null) {
            logError("No locale defined for webview");
            Finish(false);
            return;
        }
        uri = launchUri;

        View toolbar = findViewById(R.id.web_toolbar);
        // The toolbar, and with it the cancel button, is shown only in displayCancel mode.
        toolbar.setVisibility(displayCancel ? View.VISIBLE : View.GONE);

        WebView webview = findViewById(R.id.loginWebview);
        final Activity activity = this;
        // Used when oldWebViewClient returns true. Both of its shouldOverrideUrlLoading overloads
        // pass notRedirect as false, so OpenInBrowser decisions always open the external browser
        // here.
        WebViewClient webviewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return handleUrlLoading(webView, url, false, activity);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return handleUrlLoading(webView, request.getUrl().toString(), false, activity);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setLoadingIndicator(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed localhost URL that the policy denies is treated like a denied
                // navigation: the spinner stays up and no error page is shown.
                if (failingUrl.startsWith("http://localhost/")
                        && decidePolicyForNavigationAction(ptr, failingUrl, launchUri) == WebViewNavigationDecision.Deny) {
                    setLoadingIndicator(true);
                    return;
                }
                // Failures of the error page itself are only skipped. Loading the error page again
                // for them would repeat without end.
                if (!failingUrl.startsWith(MAPPED_ERROR_URL)) {
                    logError(String.format(
                            "Error: code=%d, description=%s, url=%s",
                            errorCode, description, failingUrl));
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Only these connection-level codes switch to the error page; any other code
                    // is only logged.
                    if (errorCode == ERROR_HOST_LOOKUP
                            || errorCode == ERROR_FILE_NOT_FOUND
                            || errorCode == ERROR_BAD_URL
                            || errorCode == ERROR_TIMEOUT
                            || errorCode == ERROR_CONNECT
                            || errorCode == ERROR_FAILED_SSL_HANDSHAKE
                            || errorCode == ERROR_UNKNOWN) {
                        loadErrorPage(NetworkError, locale);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error shows the network error page.
                loadErrorPage(NetworkError, locale);
            }
        };
        
        // Used on newer WebViews. Where redirect detection is supported, only real user
        // navigations count as notRedirect, so OpenInBrowser sends only those to the browser and
        // follows redirects inside.
        WebViewClientCompat webviewClientCompat = new WebViewClientCompat() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setLoadingIndicator(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_REQUEST_IS_REDIRECT)) {
                    return handleUrlLoading(view, request.getUrl().toString(), !WebResourceRequestCompat.isRedirect(request), activity);
                } else {
                    return handleUrlLoading(view, request.getUrl().toString(), false, activity);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (failingUrl.startsWith("http://localhost/")
                        && decidePolicyForNavigationAction(ptr, failingUrl, launchUri) == WebViewNavigationDecision.Deny) {
                    setLoadingIndicator(true);
                    return;
                }
                if (!failingUrl.startsWith(MAPPED_ERROR_URL)) {
                    logError(String.format(
                            "Error: code=%d, description=%s, url=%s",
                            errorCode, description, failingUrl));
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    if (errorCode == ERROR_HOST_LOOKUP
                            || errorCode == ERROR_FILE_NOT_FOUND
                            || errorCode == ERROR_BAD_URL
                            || errorCode == ERROR_TIMEOUT
                            || errorCode == ERROR_CONNECT
                            || errorCode == ERROR_FAILED_SSL_HANDSHAKE
                            || errorCode == ERROR_UNKNOWN) {
                        loadErrorPage(NetworkError, locale);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                loadErrorPage(NetworkError, locale);
            }
        };
        // The version check runs once here to choose the client, and it runs again in
        // handleUrlLoading for each OpenInBrowser decision.
        boolean oldWebViewClient = oldWebViewClient();
        Log.i("WebViewActivity", String.format("WebViewClient type: %s", (oldWebViewClient ? "WebViewClient" : "WebViewClientCompat")));
        webview.setWebViewClient(oldWebViewClient ? webviewClient : webviewClientCompat);

        setWebViewConfigurations(webview);

        // In displayCancel mode, a touch that hits nothing with extra data and of unknown type
        // sets ignoreNavigationPolicy. The next non-redirect OpenInBrowser navigation then stays
        // inside the WebView. Returning false leaves the touch to the WebView.
        if (displayCancel) {
            webview.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    WebView.HitTestResult hitTestResult = ((WebView)v).getHitTestResult();
                    ignoreNavigationPolicy = (hitTestResult.getExtra() == null) && (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE);
                    return false;
                }
            });
        }

        // The bridges read ptr when called, so they are only added once ptr has been read from the
        // intent.
        registerJavascriptInterface(webview);
        // Shows JavaScript confirm dialogs natively. Returning true means the result is handled
        // here, and every way out of the dialog resolves it: OK confirms, while Cancel, back and
        // tapping outside cancel.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.RSODialogTheme))
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .show();
                return true;
            }
        });

        // For about:blank nothing is loaded here, and the WebView starts empty; loadUrl and
        // loadData are the public ways to fill it.
        if (!uri.equals("about:blank")) {
            loadUrl(uri);
        }

        Animation loginSlideAnim = AnimationUtils.loadAnimation(this, R.anim.login_slide_in);
        Animation loginFadeAnim = AnimationUtils.loadAnimation(this, R.anim.login_fade_in);

        // Shown after loadUrl but before the load runs, because loadUrl only posts its work;
        // onPageFinished hides the spinner again.
        setLoadingIndicator(true);

        View login_modal_view = findViewById(R.id.loginModalView);
        View loginWebviewModal = findViewById(R.id.loginWebviewModal);

        loginWebviewModal.setVisibility(View.VISIBLE);

        loginWebviewModal.startAnimation(loginSlideAnim);
        login_modal_view.startAnimation(loginFadeAnim);

        // Native code gets this activity only after the WebView, the bridges and the first load
        // are set up.
        try {
            if (ptr != INVALID_PTR) {
                onLaunch(ptr, this);
            }
        } catch (UnsatisfiedLinkError e) {
            logError("Error finding onLaunch handler");
        }

        View close = findViewById(R.id.close);
        // Goes through the overridden finish with mUserInitializedClose still true, so onClose
        // reports a user-initiated close.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Destruction without finishing, as on a configuration change, does not report a close.
        // After Destroy, ptr is invalid, so native code is not called back.
        if (isFinishing()) {
            try {
                if (ptr != INVALID_PTR) {
                    onClose(ptr, mUserInitializedClose);
                }
            } catch (UnsatisfiedLinkError e) {
                logError("Error finding onClose handler");
            }
        }
        final WebView webview = findViewById(R.id.loginWebview);
        // The bridges are removed so that page scripts cannot reach this activity after it has
        // been destroyed.
        webview.removeJavascriptInterface(JS_FOUNDATION_INTERFACE);
        webview.removeJavascriptInterface(BRIDGE_NAME);
        // Stops the pending immersive re-checks, which would otherwise run on a destroyed window.
        navDismissHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the activity can bring the bars back, so immersive mode is set again unless
        // displayCancel is on.
        if (!getIntent().getBooleanExtra(DISPLAY_CANCEL, false)) {
            hideNavigationBarOnInteraction();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus counts as the bars being visible, which starts the re-check loop. Losing
        // focus, or displayCancel mode, cancels all pending re-checks.
        isSystemUiVisible = hasFocus;
        boolean displayCancel = getIntent().getBooleanExtra(DISPLAY_CANCEL, false);
        if (hasFocus && !displayCancel) {
            hideNavigationBarOnInteraction();
        } else {
            navDismissHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Base64 with NO_WRAP keeps the bytes as a single-line string literal inside the script. atob
     * turns them back into a byte string, one character per byte, before the page handler named by
     * BRIDGE_MESSAGE_HANDLER is called.
     */
    public synchronized void sendJavaScriptMessage(final byte[] message) {
        final String script = String.format(
                "(function(){window.%s(atob(\"%s\"));})();",
                BRIDGE_MESSAGE_HANDLER, Base64.encodeToString(message, Base64.NO_WRAP));
        final WebView webView = findViewById(R.id.loginWebview);
        if (webView != null) {
            // evaluateJavascript has to run on the WebView's thread, so the script is posted
            // instead of being run on the caller's thread.
            webView.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.KITKAT)
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }

    /**
     * Can be called from any thread because the work is posted. A missing WebView makes the call a
     * no-op.
     */
    public void loadUrl(final String url) {
        final WebView webView = findViewById(R.id.loginWebview);
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Uri parsedUri = Uri.parse(url);
                    String scheme = parsedUri.getScheme();
                    if (scheme != null && scheme.equals("file")) {
                        // File URLs are mapped into the bundled mobile-ui assets,
                        // keeping their query and fragment.
                        String path = parsedUri.getPath();
                        String query = parsedUri.getQuery();
                        String fragment = parsedUri.getFragment();
                        String actualUrl = FILE_PATH;
                        if (path != null) {
                            actualUrl += path;
                        }
                        if (query != null) {
                            actualUrl += "?" + query;
                        }
                        if (fragment != null) {
                            actualUrl += "#" + fragment;
                        }
                        webView.loadUrl(actualUrl);
                    } else {
                        webView.loadUrl(url);
                    }
                }
            });
        }
    }

    public void loadData(final String data) {
        final WebView webView = findViewById(R.id.loginWebview);
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // With no base URL, the HTML is loaded from the string itself, as UTF-8
                    // text/html.
                    webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                }
            });
        }
    }

    public void loadErrorPage(final int error, final String locale) {
        final WebView webView = findViewById(R.id.loginWebview);
        if (webView != null) {
            // The posted runnable calls loadUrl, which posts again, so the error page load runs
            // two queue turns later.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Goes through loadUrl, so ERROR_URL is mapped into the bundled assets. This
                    // is why onReceivedError recognises the error page by its mapped prefix.
                    loadUrl(ERROR_URL + "?error=" + error + "&locale=" + locale);
                }
            });
        }
    }

    /**
     * Decodes the bytes as UTF-8. In polling mode the message is queued for getResponses.
     * Otherwise it must parse as a JSON object, because it is inserted as a literal argument into
     * the script. Invalid messages are logged and dropped.
     */
    public synchronized void addFoundationResponse(byte[] response) {
        final String message = new String(response, Charset.forName("UTF-8"));

        if (USE_JS_POLLING) {
            foundationJavascriptResponses.add(message);
        } else {
            try {
                new JSONObject(message);
            } catch (JSONException e) {
                logError(String.format("Invalid JSON message for addFoundationResponse: %s", message));
                return;
            }

            final WebView webView = findViewById(R.id.loginWebview);
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    public void run() {
                        webView.evaluateJavascript(String.format("window.onFoundationMessage(%s)",
                                message), null);
                    }
                });
            }
        }
    }

    /**
     * Records how the close happened before finishing, so onDestroy passes it to onClose. Runs on
     * the UI thread, so it can be called from bridge threads or native threads.
     */
    public void Finish(boolean userInitiated) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUserInitializedClose = userInitiated;
                finish();
            }
        });
    }

    // Makes sure this activity is finished and can't call back
    // to the native side any more.
    public void Destroy() {
        // ptr is cleared on the UI thread before finish, so onDestroy, logError and both bridges
        // see INVALID_PTR and skip their native calls.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ptr = INVALID_PTR;
                finish();
            }
        });
    }

    /**
     * Delays the real finish until the slide-out animation ends, so the fade and slide play first.
     * The view lookups assume the layout has already been set. A modal that is not on screen, as
     * in a stopped activity, draws no frames and so never ends an animation: it finishes at once.
     */
    @Override
    public void finish() {
        // Also covers the early returns in onCreate, which finish before the modal has been made
        // visible or animated.
        if (!findViewById(R.id.loginWebviewModal).isShown()) {
            super.finish();
            overridePendingTransition(0, 0);
            return;
        }
        Animation slide_bottom = AnimationUtils.loadAnimation(this, R.anim.login_slide_out);
        Animation fade = AnimationUtils.loadAnimation(this, R.anim.login_fade_out);

        slide_bottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                WebViewActivity.super.finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The fade plays on the backdrop and the slide plays on the modal. Only the slide has a
        // listener, so the real finish waits for the slide to end.
        View loginModalView = findViewById(R.id.loginModalView);
        loginModalView.startAnimation(fade);

        View webviewModal = findViewById(R.id.loginWebviewModal);
        webviewModal.startAnimation(slide_bottom);
    }

    public void showErrorToast(String toastText) {
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Errors go to native code only while ptr is valid; without it, they are dropped. Logcat is
     * used only when the native handler is missing.
     */
    private void logError(String msg) {
        try {
            if (ptr != INVALID_PTR) {
                onError(ptr, msg);
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e("WebViewActivity", "Error finding onError handler", e);
        }
    }

    // Utility to flush Foundation responses in the list into one string.
    private synchronized String flushFoundationResponses() {
        // Example: queued {"a":1} and {"b":2} give [{"a":1},{"b":2}], and the queue is cleared. An
        // empty queue gives null. Sharing the lock with addFoundationResponse means no response is
        // added between the join and the clear.
        if (foundationJavascriptResponses.isEmpty()) {
            return null;
        }

        String response = "[" + TextUtils.join(",", foundationJavascriptResponses) + "]";
        foundationJavascriptResponses.clear();
        return response;
    }

    /**
     * Both objects keep a reference to this activity, so they can read its current ptr and finish
     * it.
     */
    private void registerJavascriptInterface(WebView webView) {
        webView.addJavascriptInterface(new FoundationJavascriptInterface(this, ptr), JS_FOUNDATION_INTERFACE);
        webView.addJavascriptInterface(new RiotSDKJSBridge(this, ptr), BRIDGE_NAME);
    }

    private void setWebViewConfigurations(WebView webview) {
        // The software layer is used only when launch asked for it. The white background stays
        // behind the page while it loads.
        boolean softwareRendering = getIntent().getBooleanExtra(SOFTWARE_RENDERING, false);
        if (softwareRendering) {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            Log.i("WebViewActivity", "software rendering enabled");
        }
        webview.setBackgroundColor(Color.WHITE);

        WebSettings settings = webview.getSettings();
        // The bridges and the bundled pages depend on JavaScript; DOM storage and automatic window
        // opening are enabled for page scripts as well.
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    /**
     * The spinner and the WebView are never visible together: showing one removes the other from
     * the layout (GONE).
     */
    private void setLoadingIndicator(Boolean loading) {
        final View progressBar = findViewById(R.id.loginProgressBar_cyclic);
        final View webView = findViewById(R.id.loginWebview);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        webView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }
}
