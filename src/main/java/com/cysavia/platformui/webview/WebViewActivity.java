/*
 * Hosts a single WebView whose pages are driven from native code through JNI. Native calls
 * launchUrl, closePage, sendJavaScriptMessage and closeActivity, and the activity reports
 * lifecycle, page-state, error, cancel and bridge events back through static native methods. Each
 * native call in this class goes through a safe* wrapper that skips it when uuid (and mostly
 * pageId) is null and catches UnsatisfiedLinkError. Every navigation is routed through the native
 * policy, which chooses loading in the WebView, handing off to another app, or ignoring it. Page
 * identity lives in fields mirrored into intent extras and the saved-instance bundle so a
 * recreated activity can restore it.
 */
package com.cysavia.platformui.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.webkit.WebResourceErrorCompat;
import androidx.webkit.WebResourceRequestCompat;
import androidx.webkit.WebViewClientCompat;
import androidx.webkit.WebViewFeature;

import com.cysavia.platformui.mobilefre.MobileFREWebViewActivity;

import java.io.StringReader;

// An Activity capable of loading Web Pages
// State:
// - closed web pages will have a pageId == null
// - non closed pages will have a pageId != null

public abstract class WebViewActivity extends ComponentActivity {

    /**
     * Close reasons passed to native onError. In this class None accompanies reports of a missing
     * native handler, ResourceNotFound and NavigationError come from load failures, and
     * SystemFailure from failed setup or from no app accepting an external link.
     */
    enum WebViewPageCloseReason {
        None,
        UserRequestedClose,
        PageRequestedClose,
        ResourceNotFound,
        NavigationError,
        RestoreOnResume,
        SystemFailure
    }

    /**
     * States sent through onPageStateUpdate: LoadingStarted once a load has been posted to the
     * WebView, LoadingFinished from onPageFinished.
     */
    enum WebViewPageState {
        Requested,
        LoadingStarted,
        LoadingFinished
    }

    /**
     * Result of the native navigation policy; it picks handleUrlLoading's branch, and
     * IgnoreNavigation also makes the error handlers drop a failing URL. It is the fallback too
     * when the native call cannot be made.
     */
    enum WebViewNavigationDecision {
        IgnoreNavigation,
        OpenInWebView,
        OpenInBrowser
    }

    /**
     * Object exposed to page script as window.riotSDK in onCreate; page code calls
     * sendMessage(text) to pass a string through to native.
     */
    class RiotSDKJSBridge {

        private WebViewActivity activity;

        RiotSDKJSBridge(WebViewActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void sendMessage(String message) {
            activity.safeOnJavaScriptMessage(message);
        }
    }

    /**
     * Keys shared by the launch intent and the saved-instance bundle, so onCreate reads the same
     * names from either source.
     */
    protected static final String KEY_ACTIVITY_ID = "activityId";
    protected static final String KEY_UUID = "uuid";
    protected static final String KEY_FORCE_PORTRAIT = "forcePortrait";
    protected static final String KEY_PAGE_ID = "pageId";
    protected static final String KEY_BUNDLE_ID = "bundleId";
    protected static final String KEY_LAUNCH_URL = "launchUrl";
    protected static final String KEY_DISPLAY_CANCEL = "displayCancel";
    /**
     * Name of the global object page script sees for the bridge; it is removed again in onDestroy.
     */
    private static final String BRIDGE_NAME = "riotSDK";
    /**
     * Page-side global function that sendJavaScriptMessage checks for and calls with the decoded
     * message.
     */
    private static final String BRIDGE_MESSAGE_HANDLER = "onRiotSDKMessage";
    /**
     * Prefix WebView resolves to the app's assets folder; loadUrlInWebView appends the bundle
     * directory and the file url's path.
     */
    private static final String FILE_PATH = "file:///android_asset";

    // System WebView versions up to and including this one use the legacy WebViewClient,
    // newer ones use WebViewClientCompat
    private final int[] WEBVIEW_PROVIDER_FIXED_COMPAT_LIB = new int[]{73,0,0,0,0};
    private final int NAV_DISMISS_DELAY = 2000; // wait 2 seconds then dismiss navigation

    /**
     * Session id from the launch intent; every native callback carries it, and setting it to null
     * (closeActivity, failed setup) makes every safe* wrapper a no-op, including the destroy
     * notification.
     */
    private String uuid;
    /**
     * Id of the page currently open; closePage only acts when its argument equals this value.
     */
    private String pageId;
    /**
     * Required for file urls; loadUrlInWebView reports ResourceNotFound when it is null or empty.
     */
    private String bundleId; // Asset directory of the local bundle
    /**
     * Loaded by onCreate unless null or about:blank, and appended to log lines.
     */
    private String launchUrl;
    /**
     * Kept for onSaveInstanceState; onResume and onWindowFocusChanged read the intent extra
     * instead of this field.
     */
    private boolean displayCancel;
    /**
     * Set on focus changes and by the visibility listener; while true, checkImmersiveMode keeps
     * re-hiding the bars.
     */
    private boolean isSystemUiVisible = false;
    // The resize listener in place, replaced each time the cancel setting changes
    private ViewTreeObserver.OnGlobalLayoutListener systemUIResizeListener;

    /**
     * The subclass supplies these views from its layout; callers here check each for null, so a
     * layout lacking a toolbar, modal or root still works.
     */
    abstract protected View findWebViewCancelToolbar();

    abstract protected View findWebViewCancelToolbarButton();

    abstract protected View findWebViewModal();

    /**
     * All loading, messaging and back handling use this view; when it is null those do nothing,
     * except back, which cancels the page.
     */
    abstract protected WebView findWebViewNativeWebView();

    abstract protected View findWebViewRoot();

    /**
     * Shown on create and when a page closes; hidden in onPageFinished once a URL other than
     * about:blank finishes.
     */
    abstract protected void setLoadingIndicator(Boolean show);

    // Used to reliably dismiss the systemui/navigation bar
    private final Handler navDismissHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by checkImmersiveMode and the visibility listener; removeCallbacks before each post
     * keeps at most one pending.
     */
    private final Runnable checkSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            checkImmersiveMode();
        }
    };

    // Private

    private void checkImmersiveMode() {
        // Re-hides the bars and reschedules itself every NAV_DISMISS_DELAY (2000 ms) while
        // isSystemUiVisible stays true; the loop ends when that flag turns false or pending
        // callbacks are removed on focus loss or destroy.
        if (isSystemUiVisible) {
            setImmersiveMode();
            navDismissHandler.removeCallbacks(checkSystemUiRunnable);
            navDismissHandler.postDelayed(checkSystemUiRunnable, NAV_DISMISS_DELAY);
        }
    }

    // Clear the web view that means we don't need any other state
    private void clearWebView() {
        // Clearing history and form data, then loading about:blank, drops the old page; the blank
        // load is posted, so it runs after these calls. closePage clears pageId first, so this
        // load sends no page-state update.
        WebView webView = findWebViewNativeWebView();
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.clearHistory();
            webView.clearFormData();
        }
        // We always load about:blank here because we want to ensure we unload the webview state
        loadUrlInWebView("about:blank");
    }

    /**
     * The client is chosen from the installed WebView provider's version each time onCreate sets
     * up the WebView.
     */
    private WebViewClient getWebViewClient() {
        boolean useNonCompatClient = useNonCompatWebViewClient();
        logInfo(String.format("WebViewClient library: %s", (useNonCompatClient ? "WebViewClient" : "WebViewClientCompat")));

        if (useNonCompatClient) {
            return getNonCompatWebViewClient();
        } else {
            return getWebViewClientCompat();
        }
    }

    /**
     * Legacy client: both shouldOverrideUrlLoading overloads and both onReceivedError overloads
     * are handled, so older and newer API levels all reach handleUrlLoading and
     * handleOnReceivedError. lastClearedUrl belongs to this client instance.
     */
    private WebViewClient getNonCompatWebViewClient() {
        WebViewActivity parent = this;
        return new WebViewClient() {
            private String lastClearedUrl = null;

            // This older callback carries no frame info, so the failure is passed on as
            // main-frame; a URL the native policy ignores is dropped first.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (safeDecidePolicyForNavigationAction(failingUrl) == WebViewNavigationDecision.IgnoreNavigation) {
                    return;
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleOnReceivedError(errorCode, description, failingUrl, true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                // The string-only overload has no frame or redirect info, so the URL is handled as
                // a top-level, non-redirect navigation.
                return handleUrlLoading(view, newUrl, false, false, parent);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean isMainFrame = request.isForMainFrame();
                boolean isIframe = !isMainFrame;
                boolean isRedirect = request.isRedirect();
                // Returning true from handleUrlLoading stops WebView loading the URL itself;
                // handleUrlLoading loads it or not on its own terms.
                return handleUrlLoading(view, request.getUrl().toString(), isIframe, isRedirect, parent);
            }

            // Same filtering as the older overload, but with real frame info, so subframe failures
            // are only logged later in handleOnReceivedError.
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                int errorCode = error.getErrorCode();
                String description = error.getDescription().toString();
                String failingUrl = request.getUrl().toString();
                if (safeDecidePolicyForNavigationAction(failingUrl) == WebViewNavigationDecision.IgnoreNavigation) {
                    return;
                }
                super.onReceivedError(view, request, error);

                handleOnReceivedError(errorCode, description, failingUrl, request.isForMainFrame());
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                logInfo("onPageFinished: " + url);
                // clear the history on each navigation, we do not want history to persist
                // this will also prevents referer(sic) header issues
                if (lastClearedUrl == null || url == null || !lastClearedUrl.equals(url)) {
                    // History is cleared only when the finished URL differs from the last cleared
                    // one: finishes of "a", "a", "b" clear on the first and third.
                    view.clearHistory();
                    lastClearedUrl = url;
                }

                // will not set if about:blank again
                if (url != null && !url.equals("about:blank")) {
                    setLoadingIndicator(false);
                }
                // Sent for every finished load, about:blank included, but dropped by
                // safeOnPageStateUpdate while pageId is null, as after closePage.
                safeOnPageStateUpdate(WebViewPageState.LoadingFinished);
            }

            // Request failed eval with trusted store
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reports the SslError's text to native with NavigationError as the reason.
                safeOnError(error.toString(), WebViewPageCloseReason.NavigationError);
            }
        };
    }

    private WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Reached for window.open and target links because multiple windows are enabled;
                // the hit-test result identifies what the user touched, and only plain anchors are
                // intercepted.
                final WebView.HitTestResult hitTestResult = view.getHitTestResult();

                // If the result is not an anchor tag we do not know how to intercept this event, so continue to allow the old handler to handle this event.
                if (hitTestResult.getType() != WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    return false;
                }

                final String href = hitTestResult.getExtra();
                // If we cannot get the href we cannot intercept this event, continue to allow the old handler to handle this event.
                if (href == null) {
                    logInfo("WebChromeClient::onCreateWindow() called but had no touch info: " + resultMsg.toString());
                    return false;
                }

                Uri uri = Uri.parse(href);
                Context context = view.getContext();
                try {
                    // Opens the href in another app via ACTION_VIEW; false is still returned, so
                    // no new WebView window is created and the current page stays.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // As in handleUrlLoading: no app handles the link, reported as SystemFailure.
                    safeOnError("Activity not found to open url. Check that the device has a browser installed.", WebViewPageCloseReason.SystemFailure);
                }

                return false;
            }
        };
    }

    /**
     * Compat client for newer providers: same page-finished, error and SSL handling as the legacy
     * one, with androidx error types and a single request-based shouldOverrideUrlLoading.
     */
    private WebViewClient getWebViewClientCompat() {
        WebViewActivity parent = this;
        return new WebViewClientCompat() {
            private String lastClearedUrl = null;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                logInfo("onPageFinished: " + url);

                // clear the history on each navigation, we do not want history to persist
                // this will also prevents referer(sic) header issues
                if (lastClearedUrl == null || url == null || !lastClearedUrl.equals(url)) {
                    // Same rule as the legacy client: repeated finishes of one URL clear history
                    // only once.
                    view.clearHistory();
                    lastClearedUrl = url;
                }

                // will not set if about:blank again
                if (url != null && !url.equals("about:blank")) {
                    setLoadingIndicator(false);
                }
                safeOnPageStateUpdate(WebViewPageState.LoadingFinished);
            }

            @Override
            public void onReceivedError(@NonNull WebView view, @NonNull WebResourceRequest request, @NonNull WebResourceErrorCompat error) {
                int errorCode = error.getErrorCode();
                String description = error.getDescription().toString();
                String failingUrl = request.getUrl().toString();
                if (safeDecidePolicyForNavigationAction(failingUrl) == WebViewNavigationDecision.IgnoreNavigation) {
                    return;
                }
                super.onReceivedError(view, request, error);
                // Request-based, so subframe failures reach handleOnReceivedError with isMainFrame
                // false and are only logged.
                handleOnReceivedError(errorCode, description, failingUrl, request.isForMainFrame());
            }

            // Request failed eval with trusted store
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                safeOnError(error.toString(), WebViewPageCloseReason.NavigationError);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean isMainFrame = request.isForMainFrame();
                boolean isIframe = !isMainFrame;
                // The redirect flag is only read when the WebView supports it
                boolean isRedirect = false;
                if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_REQUEST_IS_REDIRECT)) {
                    isRedirect = WebResourceRequestCompat.isRedirect(request);
                }

                // Same routing as the legacy client; when the redirect flag is unsupported, an
                // OpenInBrowser redirect counts as a user navigation and leaves the WebView.
                return handleUrlLoading(view, request.getUrl().toString(), isIframe, isRedirect, parent);
            }
        };
    }

    /**
     * Back goes to WebView history first; if goBack is not possible but the back-forward list
     * index is above 0, a synthetic popstate lets page script handle back; otherwise the page is
     * cancelled through native. With no WebView back cancels at once.
     */
    private void handleBackEvent() {
        logInfo("handleBackEvent");
        WebView webView = findWebViewNativeWebView();
        if (webView == null) {
            safeOnCancel();
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList.getCurrentIndex() > 0) {
                // evaluateJavascript must run on the WebView's thread, so it is posted.
                webView.post(new Runnable() {
                    @Override public void run() {
                        webView.evaluateJavascript("window.dispatchEvent(new PopStateEvent('popstate'));",
                                null);
                    }
                });
            } else {
                safeOnCancel();
            }
        }
    }

    /**
     * Filters run in order: native-ignored URL, subframe, then resources native marks optional;
     * only main-frame failures are classified. With pageId null the first check drops everything,
     * because the policy fallback is IgnoreNavigation.
     */
    private void handleOnReceivedError(int errorCode, String description, String failingUrl,
                                       boolean isMainFrame) {
        if (safeDecidePolicyForNavigationAction(failingUrl) == WebViewNavigationDecision.IgnoreNavigation) {
            return;
        }
        if (!isMainFrame) {
            // If this is an iframe, continue to load, ignore it
            logInfo(String.format("Ignoring failed resource for subframe %s", failingUrl));
            return;
        }
        // Allow optional resource
        if (safeDecideResourceIsOptional(failingUrl)) {
            logInfo(String.format("Ignoring failed optional resource %s", failingUrl));
            return;
        }

        // E.g. "Error: code=-2, description=net::ERR_NAME_NOT_RESOLVED url=..." for
        // ERROR_HOST_LOOKUP (-2), which goes to NavigationError; codes outside both lists are only
        // logged and the page stays.
        String errorString = String.format("Error: code=%d, description=%s url=%s", errorCode, description, failingUrl);

        // explicitly handle minimum errors we will see on local files
        if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND
                || description.equals("net::ERR_FILE_NOT_FOUND")) {
            safeOnError(errorString, WebViewPageCloseReason.ResourceNotFound);
        } else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_BAD_URL
                || errorCode == WebViewClient.ERROR_TIMEOUT
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
                || errorCode == WebViewClient.ERROR_UNKNOWN) {
            safeOnError(errorString, WebViewPageCloseReason.NavigationError);
        } else {
            logError(String.format("Unhandled webview error: %s", errorString));
        }
    }

    // Loads the url into the WebView; file urls are mapped into the bundle's asset directory
    private void loadUrlInWebView(String url) {
        // A null url is a no-op and sends no LoadingStarted.
        if (url == null) {
            return;
        }

        WebView webView = findWebViewNativeWebView();
        if (webView != null) {
            // Work is posted to the WebView's thread, so bundleId is read when the runnable runs,
            // not when this method is called.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();

                    if (scheme != null && scheme.equals("file")) {
                        String path = uri.getPath();
                        String query = uri.getQuery();
                        String fragment = uri.getFragment();

                        if (bundleId == null || bundleId.isEmpty()) {
                            safeOnError(String.format("Error: bundleId required for local file %s", url), WebViewPageCloseReason.ResourceNotFound);
                            return;
                        }

                        String assetUrl = FILE_PATH + '/' + bundleId;

                        if (path != null) {
                            assetUrl += path;
                        }

                        if (query != null) {
                            assetUrl += '?' + query;
                        }

                        if (fragment != null) {
                            assetUrl += '#' + fragment;
                        }

                        logInfo("loadUrl: " + assetUrl);  // Debug
                        webView.loadUrl(assetUrl);  // Load file from asset path
                    } else {
                        logInfo("loadUrl: " + url);  // Debug
                        webView.loadUrl(url);  // Load regular URL
                    }

                    // Sent after either kind of load, but not when the bundleId check returns
                    // early.
                    safeOnPageStateUpdate(WebViewPageState.LoadingStarted);
                }
            });
        }
    }

    private void logError(String message) {
        // Page id and launch URL are appended only while a page is open.
        if (pageId != null) {
            message = message + " " + pageId + " " + launchUrl;
        }
        Log.e("PlatformUIWebViewActivity", message);
    }

    private void logInfo(String message) {
        // E.g. uuid "u1", pageId "p1", message "onStart" gives "[u1] onStart - [p1]", then " (" +
        // launchUrl + ")" when a launch URL is set.
        String taggedMessage = (uuid != null ? "[" + uuid + "]" : "") + " " + message;
        if (pageId != null) {
            taggedMessage = taggedMessage + " - [" + pageId + "]";
        }
        Log.i("PlatformUIWebViewActivity", launchUrl != null ? taggedMessage + " (" + launchUrl + ")" : taggedMessage);
    }

    /**
     * These static methods are bound to native code at run time; a missing binding throws
     * UnsatisfiedLinkError, which the safe* wrappers below catch.
     */
    native static void onCancel(String uuid, String pageId);

    native static void onError(String uuid, String pageId, String error, WebViewPageCloseReason pageCloseReason);

    native static void onJavaScriptError(String uuid, String pageId, String message);

    native static void onJavaScriptMessage(String uuid, String pageId, String message);

    //
    // API Native Specializations
    //
    native static void onLaunch(String uuid, WebViewActivity activity, boolean success);

    native static void onPageStateUpdate(String uuid, String pageId, WebViewPageState newPageState);

    native static void onSystemDestroy(String uuid);

    native static void onSystemRecreate(String uuid, String pageId);

    /**
     * Its result steers handleUrlLoading and the error handlers; the Java fallback when it cannot
     * be called is IgnoreNavigation.
     */
    native static WebViewNavigationDecision decidePolicyForNavigationAction(String uuid, String pageId, String url);

    /**
     * True makes a main-frame load failure be only logged instead of reported.
     */
    native static boolean decideResourceIsOptional(String uuid, String pageId, String url);

    /**
     * Shows the bars again: on API 30+ through the insets controller, below that by resetting the
     * legacy system-UI flags.
     */
    private void removeImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(true);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                getWindow().getInsetsController().show(WindowInsets.Type.systemBars());
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    //
    // Safe Native calls, always handle errors safely.
    //
    private void safeOnError(String error, WebViewPageCloseReason closeReason, Exception e) {
        // keep the reported stack trace short
        StringBuilder stackTrace = new StringBuilder();
        // Each frame is cut to the room left under 300 chars, then a newline; once the length
        // reaches 300 the marker is added. Frames of 120 chars give 121, then 242, then a 58-char
        // cut reaching 301, then "... (truncated)".
        for (StackTraceElement element : e.getStackTrace()) {
            String line = element.toString();
            stackTrace.append(line.substring(0, Math.min(line.length(), 300 - stackTrace.length())));
            stackTrace.append("\n");
            if (stackTrace.length() >= 300) {
                stackTrace.append("... (truncated)");
                break;
            }
        }
        safeOnError(String.format("%s\nException: %s\nStack trace:\n%s", error, e.toString(), stackTrace.toString()), closeReason);
    }

    /**
     * Needs only uuid, so errors are reported even with no page open; a missing onError binding is
     * only logged, since reporting it through this method would recurse.
     */
    private void safeOnError(String error, WebViewPageCloseReason closeReason) {
        try {
            if (uuid != null) {
                onError(uuid, pageId, error, closeReason);
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e("PlatformUIWebViewActivity", "Error finding onError handler", e);
        }
    }

    /**
     * Needs both ids; otherwise, or when the binding is missing, IgnoreNavigation blocks the
     * navigation and silences load errors for that URL.
     */
    private WebViewNavigationDecision safeDecidePolicyForNavigationAction(String url) {

        try {
            if (uuid != null && pageId != null) {
                return decidePolicyForNavigationAction(uuid, pageId, url);
            }
        } catch (UnsatisfiedLinkError e) {
            safeOnError("Error finding decidePolicyForNavigationAction handler", WebViewPageCloseReason.None);
        }

        // Default to blocking request in an emergency
        return WebViewNavigationDecision.IgnoreNavigation;
    }

    /**
     * Fallback true means a main-frame failure is only logged when no page is open or the binding
     * is missing.
     */
    private boolean safeDecideResourceIsOptional(String url) {
        try {
            if (uuid != null && pageId != null) {
                return decideResourceIsOptional(uuid, pageId, url);
            }
        } catch (UnsatisfiedLinkError e) {
            safeOnError("Error finding decideResourceIsOptional handler", WebViewPageCloseReason.None);
        }

        // Default to allowing failure if there an error
        // Otherwise we need to report the error
        return true;
    }

    /**
     * Reached from the cancel button and from back handling; dropped once the page has been
     * closed.
     */
    private void safeOnCancel() {
        try {
            // onCancel is also called on back pressed so we should
            // ensure the web view can still respond to cancel events 1st
            if (uuid != null && pageId != null) {
                onCancel(uuid, pageId);
            }
        } catch (UnsatisfiedLinkError e) {
            safeOnError("Error finding onCancel handler", WebViewPageCloseReason.None);
        }
    }

    private void safeOnJavaScriptError(String javascriptError) {
        try {
            if (uuid != null && pageId != null) {
                onJavaScriptError(uuid, pageId, javascriptError);
            }
        } catch (UnsatisfiedLinkError e) {
            safeOnError("Error finding onJavaScriptError handler", WebViewPageCloseReason.None);
        }
    }

    private void safeOnJavaScriptMessage(String javascriptMessage) {
        try {
            if (uuid != null && pageId != null) {
                onJavaScriptMessage(uuid, pageId, javascriptMessage);
            }
        } catch (UnsatisfiedLinkError e) {
            safeOnError("Error finding onJavaScriptMessage handler", WebViewPageCloseReason.None);
        }
    }

    /**
     * Hands native this activity with the success flag; only uuid is needed, so it fires before
     * any page is open.
     */
    private void safeOnLaunch(boolean success) {
        try {
            if (uuid != null) {
                onLaunch(uuid, this, success);
            }
        } catch (UnsatisfiedLinkError e) {
            safeOnError("Error finding onLaunch handler", WebViewPageCloseReason.None);
        }
    }

    private void safeOnPageStateUpdate(WebViewPageState pageState) {
        try {
            if (uuid != null && pageId != null) {
                onPageStateUpdate(uuid, pageId, pageState);
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e("PlatformUIWebViewActivity", "Error finding onPageStateUpdate handler", e);
        }
    }

    /**
     * Skipped once closeActivity or a failed setup has cleared uuid, so destroy is reported only
     * when the activity ends without either having run.
     */
    private void safeOnSystemDestroy() {
        try {
            if (uuid != null) {
                onSystemDestroy(uuid);
            }
        } catch (UnsatisfiedLinkError e) {
            safeOnError("Error finding onSystemDestroy handler", WebViewPageCloseReason.None);
        }
    }

    /**
     * Called from onCreate only when a saved bundle was used, and sent only if both ids were
     * restored.
     */
    private void safeOnSystemRecreate() {
        try {
            if (uuid != null && pageId != null) {
                onSystemRecreate(uuid, pageId);
            }
        } catch (UnsatisfiedLinkError e) {
            safeOnError("Error finding onSystemRecreate handler", WebViewPageCloseReason.None);
        }
    }

    /**
     * NEW_TASK lets a non-activity Context start the activity; CLEAR_TOP clears activities above
     * an existing instance in its task. Page extras are added later by launchUrl.
     */
    protected static void setActivityIntentInfo(Intent intent, String uuid, boolean forcePortrait) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_UUID, uuid);
        intent.putExtra(KEY_FORCE_PORTRAIT, forcePortrait);
    }

    /**
     * On API 30+ the status bar is hidden, plus the navigation bar when the app's minSdkVersion is
     * at least 24 (N); below API 30 sticky immersive flags hide both, and a swipe shows them
     * briefly.
     */
    private void setImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(true);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                // The navigation bar is only hidden too when the app's min SDK is at least N
                int insets = WindowInsets.Type.statusBars();
                if (getApplicationContext().getApplicationInfo().minSdkVersion >= Build.VERSION_CODES.N) {
                    insets |= WindowInsets.Type.navigationBars();
                }

                getWindow().getInsetsController().hide(insets);
            }
        } else {
            int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    // Shows the system bars or keeps them hidden in immersive mode
    private void setNavigationBarDisplay(boolean show) {
        // Callers pass the cancel flag, so bars are shown while the cancel toolbar is displayed
        // and hidden otherwise.
        View decorView = getWindow().getDecorView();

        if (show) {
            removeImmersiveMode();
            decorView.setOnSystemUiVisibilityChangeListener(null);
        } else {
            setImmersiveMode();

            // A cleared FULLSCREEN flag means the bars came back; each appearance restarts a 2000
            // ms timer that re-hides them through checkImmersiveMode.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    isSystemUiVisible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
                    if (isSystemUiVisible) {
                        // reset the timer every time the navbar is popped
                        navDismissHandler.removeCallbacks(checkSystemUiRunnable);
                        navDismissHandler.postDelayed(checkSystemUiRunnable, NAV_DISMISS_DELAY);
                    }
                }
            });
        }
    }

    /**
     * Pads the root view's bottom by the keyboard height so content stays above it; the previous
     * listener is removed before the new one is added, so one is active at a time.
     */
    private void setSystemUIResizeListener(boolean displayCancel) {
        final View decorView = getWindow().getDecorView();
        if (decorView == null) {
            return;
        }

        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // previousHeight starts at 0, so the first layout always sets padding; later layouts
            // skip work unless the visible height changed.
            private int previousHeight;

            public void onGlobalLayout() {
                View modal = findWebViewRoot();

                if (modal == null) {
                    return;
                }
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.bottom - r.top;
                if (visibleHeight == previousHeight) {
                    return;
                }
                int decorViewHeight = decorView.getRootView().getHeight();
                // Example: root 2000 px and visible 1200 give 800, above 500, so bottom padding
                // 800 while the cancel toolbar is hidden; visible 1900 gives 100 and the padding
                // returns to 0. displayCancel is the flag captured when the listener was made.
                int keyboardHeight = decorViewHeight - visibleHeight;

                // Heuristic: how large must the un-occluded screen get?
                if (keyboardHeight > decorViewHeight / 4 && !displayCancel) {
                    modal.setPadding(0, 0, 0, keyboardHeight);
                } else {
                    modal.setPadding(0, 0, 0, 0);
                }
                modal.requestLayout();
                previousHeight = visibleHeight;
            }
        };
        viewTreeObserver.removeOnGlobalLayoutListener(systemUIResizeListener);
        systemUIResizeListener = listener;
        viewTreeObserver.addOnGlobalLayoutListener(listener);
    }

    // Opens a Web View activity that loads a web page to contain the platform ui
    public static void startActivity(Context context, String uuid, boolean forcePortrait) {
        // This class is abstract: the activity started is its one concrete subclass.
        Intent activityIntent = new Intent(context, MobileFREWebViewActivity.class);
        // onCreate needs the uuid extra; without it the activity closes itself.
        setActivityIntentInfo(activityIntent, uuid, forcePortrait);
        context.startActivity(activityIntent);
    }

    // Shows or hides the cancel toolbar
    private void updateDisplayCancel(boolean displayCancel) {
        // Stored for saved state; the resize listener is rebuilt because it captures the flag.
        this.displayCancel = displayCancel;
        setSystemUIResizeListener(displayCancel);
        View cancelToolbar = findWebViewCancelToolbar();

        if (cancelToolbar == null) {
            return;
        }

        if (displayCancel) {
            // Setup close button
            View cancelButton = findWebViewCancelToolbarButton();
            if (null != cancelButton) {
                // The button only reports a cancel to native; it closes nothing itself.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        safeOnCancel();
                    }
                });
            }

            // navigation bar is not translucent while the cancel toolbar is shown
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            cancelToolbar.setVisibility(View.VISIBLE);
        } else {
            cancelToolbar.setVisibility(View.GONE);

            // disable swallowed clicks
            View webView = findWebViewNativeWebView();
            if (webView != null) {
                webView.setOnTouchListener(null);
            }
            // Removes click listener for cancel
            View cancelButton = findWebViewCancelToolbarButton();
            if (null != cancelButton) {
                cancelButton.setOnClickListener(null);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Always false here, so hiding the toolbar also puts the window into immersive mode;
            // with the toolbar shown, bar handling is left to onResume and focus changes.
            setNavigationBarDisplay(displayCancel);
        }
    }

    // Use the legacy WebViewClient if the system WebView is not newer than WEBVIEW_PROVIDER_FIXED_COMPAT_LIB
    private boolean useNonCompatWebViewClient() {
        PackageInfo pkgInfo = WebView.getCurrentWebViewPackage();
        logInfo(String.format("Device WebView Package Version: %s", pkgInfo.versionName));
        // The provider's versionName is split on dots or whitespace into segments compared against
        // 73.0.0.0.0.
        String[] currentVersionToArray = pkgInfo.versionName.split("\\.|\\s");

        final int deviceLength = currentVersionToArray.length;
        final int compatLength = WEBVIEW_PROVIDER_FIXED_COMPAT_LIB.length;

        int maxLength = Math.max(deviceLength, compatLength);
        int value = -1;

        // Segments are compared left to right, the shorter side padded with zeros, and the first
        // difference decides: "74.1" gives 1 (compat), "72.9" gives -1 (legacy), "73.0" stays -1
        // (legacy); a non-numeric segment reached before any difference also selects legacy.
        for (int i = 0; i < maxLength; i++) {
            try {
                Integer deviceVersion = (i < deviceLength) ? Integer.parseInt(currentVersionToArray[i]) : 0;
                int requiredVersion = (i < compatLength) ? WEBVIEW_PROVIDER_FIXED_COMPAT_LIB[i] : 0;

                int compare = deviceVersion.compareTo(requiredVersion);
                if (compare != 0) {
                    value = compare;
                    break;
                }
            } catch (NumberFormatException e) {
                value = -1;
                break;
            }
        }

        return value < 0;
    }

    // Synchronized multithreaded native calls Start
    public synchronized void closeActivity() {
        // synchronized only covers posting; the runnable runs later on the UI thread. Clearing
        // uuid before finish stops further callbacks, onSystemDestroy included.
        logInfo("closeActivity");
        WebViewActivity currentActivity = this;

        // close the activity
        runOnUiThread(new Runnable() {
            @Override public void run() {
                currentActivity.uuid = null;
                // final cleanup of the webview activity
                finish();
            }
        });
    }

    public synchronized void closePage(final String pageId) {
        WebViewActivity currentActivity = this;
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // A close for a page that is not current is ignored, e.g. one arriving after
                // launchUrl already switched to a new page id.
                if (currentActivity.pageId == null || !currentActivity.pageId.equals(pageId)) {
                    return;
                }

                // clear all page state
                currentActivity.pageId = null;
                currentActivity.launchUrl = null;
                // Extras are removed so onResume and focus changes read displayCancel as false,
                // and an onCreate reading this intent finds no page.
                Intent intent = getIntent();
                intent.removeExtra(KEY_PAGE_ID);
                intent.removeExtra(KEY_BUNDLE_ID);
                intent.removeExtra(KEY_LAUNCH_URL);
                intent.removeExtra(KEY_DISPLAY_CANCEL);
                // Shown again until the next non-blank page finishes.
                setLoadingIndicator(true);
                clearWebView();
            }
        });
    }

    /**
     * JavaScript is needed for the bridge and sendJavaScriptMessage; multiple-window support is
     * what routes window.open and target links to onCreateWindow. Subclasses may override to
     * change settings.
     */
    protected void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setOffscreenPreRaster(true); // better rendering speed
    }

    /**
     * Returns true, meaning WebView does not load the URL itself, in every case except an iframe
     * navigation the policy allows, which returns false so WebView loads it inside the frame; an
     * ignored iframe falls into the switch and is blocked.
     */
    public boolean handleUrlLoading(WebView webView, final String newUrl, Boolean isIframe, Boolean isRedirect, Activity activity) {
        WebViewNavigationDecision navigationDecision = safeDecidePolicyForNavigationAction(newUrl);

        // do nothing for iframes
        if (isIframe && navigationDecision != WebViewNavigationDecision.IgnoreNavigation) {
            logInfo("handleUrlLoading for iframe: " + newUrl);
            return false;
        }
        switch (navigationDecision) {
            case OpenInBrowser:
                try {
                    // Server redirects stay in the WebView even when the policy says browser, so a
                    // redirect during a load does not leave the app.
                    if (isRedirect) {
                        logInfo("handleUrlLoading server redirect in webview: " + newUrl);
                        loadUrlInWebView(newUrl);
                    } else {
                        logInfo("handleUrlLoading OpenInBrowser: " + newUrl);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                        // No app for the URL raises ActivityNotFoundException, reported as
                        // SystemFailure; true is returned either way.
                        startActivity(webIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    String failureString = "Activity not found to open url. Check that the device has a browser installed.";
                    safeOnError(failureString, WebViewPageCloseReason.SystemFailure);
                }
                return true;
            case OpenInWebView:
                logInfo("handleUrlLoading OpenInWebView: " + newUrl);
                // Loaded through loadUrlInWebView instead of returning false, so file urls are
                // mapped into the bundle and LoadingStarted is sent.
                loadUrlInWebView(newUrl);
                return true;
            case IgnoreNavigation:
                logInfo("handleUrlLoading IgnoreNavigation: " + newUrl);
                return true;
            default:
                return true;
        }
    }

    // Launches a URL with default settings
    public synchronized void launchUrl(final String pageId, final String bundleId, final String url, final boolean displayCancel) {
        // Runs on the UI thread; the page fields are set before the load is posted, so callbacks
        // from the new page carry the new pageId.
        WebViewActivity currentActivity = this;
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // Updating the view can also be managed by the current activity.
                // Since new running intents don't actually trigger lifecycle events
                // we need to carefully manage the larger state of the launched web view
                currentActivity.pageId = pageId;
                currentActivity.launchUrl = url;
                currentActivity.bundleId = bundleId;

                // Mirrored into the intent so onResume, focus changes and an onCreate reading the
                // intent see this page.
                Intent intent = getIntent();
                intent.putExtra(KEY_PAGE_ID, pageId);
                intent.putExtra(KEY_BUNDLE_ID, bundleId);
                intent.putExtra(KEY_LAUNCH_URL, url);
                intent.putExtra(KEY_DISPLAY_CANCEL, displayCancel);

                // set cancel state
                updateDisplayCancel(displayCancel);
                // Cancel state is applied before the load is posted.
                loadUrlInWebView(url);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean savedInstanceStateWasUsed = false;
        // A saved bundle takes precedence over the intent's extras.
        if (savedInstanceState != null) {
            savedInstanceStateWasUsed = true;

            uuid = savedInstanceState.getString(KEY_UUID);
            pageId = savedInstanceState.getString(KEY_PAGE_ID);
            bundleId = savedInstanceState.getString(KEY_BUNDLE_ID);
            launchUrl = savedInstanceState.getString(KEY_LAUNCH_URL);
            displayCancel = savedInstanceState.getBoolean(KEY_DISPLAY_CANCEL, false);
        } else {
            Intent intent = getIntent();
            uuid = intent.getStringExtra(KEY_UUID);
            pageId = intent.getStringExtra(KEY_PAGE_ID);
            bundleId = intent.getStringExtra(KEY_BUNDLE_ID);
            launchUrl = intent.getStringExtra(KEY_LAUNCH_URL);
            displayCancel = intent.getBooleanExtra(KEY_DISPLAY_CANCEL, false);
        }

        try {
            // Hook failure reports SystemFailure with a short stack trace, tells native the launch
            // failed, and clears uuid so finish sends no onSystemDestroy.
            preCreateSetup();
        } catch (Exception e) {
            safeOnError("preCreateSetup failed!", WebViewPageCloseReason.SystemFailure, e);
            safeOnLaunch(false);
            uuid = null;
            finish();
            return;
        }

        // Handles the back button press for devices prior to Android T
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                logInfo("OnBackPressedCallback::handleOnBackPressed");
                handleBackEvent();
            }
        };
        // Enabled from the start, so back never falls through to the default finish;
        // handleBackEvent decides instead.
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Handles the back button press for more up-to-date devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33+ this forwards to the same dispatcher, so both back paths end in
            // handleBackEvent.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    () -> {
                        logInfo("OnBackInvokedCallback::handleOnBackPressed");
                        getOnBackPressedDispatcher().onBackPressed();
                    }
            );
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Zero animation ids make the activity appear without an open transition.
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0);
        } else {
            overridePendingTransition(0, 0);
        }

        // Notify the native side that the activity was recreated from saved state
        if (savedInstanceStateWasUsed) {
            // Runs before the uuid check; the wrapper itself needs both ids.
            safeOnSystemRecreate();
        }

        // check if the intent has a uuid, without a uuid nothing else can happen
        if (uuid == null) {
            logError("onCreate: No uuid defined for webview");
            // closeActivity still posts finish; uuid is already null.
            closeActivity();
            return;
        }
        logInfo("onCreate");

        // set cancel state
        updateDisplayCancel(displayCancel);
        setLoadingIndicator(true);

        WebView webView = findWebViewNativeWebView();
        // there should always be a WebView
        if (webView != null) {
            // Bridge is added before any load is posted, so the first page script already finds
            // window.riotSDK.
            webView.setWebViewClient(getWebViewClient());
            configureWebView(webView);
            webView.addJavascriptInterface(new RiotSDKJSBridge(this), BRIDGE_NAME);
            webView.setWebChromeClient(getWebChromeClient());
        }

        // Configure with launch parameters
        if (this.launchUrl != null && !this.launchUrl.equals("about:blank")) {
            // Restores the page after recreation, or opens one carried by the launch intent.
            loadUrlInWebView(this.launchUrl);

        } else if (webView != null) {
            webView.setVisibility(View.GONE);
            // otherwise the next WebView will be visible because of history
        }

        View modalView = findWebViewModal();
        if (modalView != null) {
            modalView.setVisibility(View.VISIBLE);
        }

        // let the native side know this succeeded
        safeOnLaunch(true);
    }

    @Override protected void onDestroy() {
        logInfo("onDestroy");
        WebView webView = findWebViewNativeWebView();
        if (webView != null) {
            // Removing the bridge stops page script from calling into an activity being destroyed.
            webView.removeJavascriptInterface(BRIDGE_NAME);
        }
        // Drops any pending re-hide so the handler no longer references this activity.
        navDismissHandler.removeCallbacksAndMessages(null);

        // notify of destroy last
        safeOnSystemDestroy();
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
        logInfo("onResume");
        // Reads the intent extra, not the field; after closePage removed it, the bars are hidden.
        setNavigationBarDisplay(getIntent().getBooleanExtra(KEY_DISPLAY_CANCEL, false));
    }

    @Override protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        logInfo("onSaveInstanceState");
        // Saved so they can be restored in onCreate
        outState.putString(KEY_UUID, uuid);
        outState.putString(KEY_PAGE_ID, pageId);
        outState.putString(KEY_BUNDLE_ID, bundleId);
        outState.putString(KEY_LAUNCH_URL, launchUrl);
        outState.putBoolean(KEY_DISPLAY_CANCEL, displayCancel);
    }

    @Override protected void onStart() {
        super.onStart();
        logInfo("onStart");
    }

    @Override protected void onStop() {
        logInfo("onStop");
        super.onStop();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        logInfo("onWindowFocusChanged");
        // Gaining focus marks the bars visible and reapplies bar handling; losing it stops the
        // re-hide loop.
        isSystemUiVisible = hasFocus;

        if (hasFocus) {
            setNavigationBarDisplay(getIntent().getBooleanExtra(KEY_DISPLAY_CANCEL, false));
        } else {
            navDismissHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Hook for subclasses; an exception thrown here aborts the launch in onCreate.
     */
    protected void preCreateSetup() {}

    // Sends a message to the page's JS bridge
    public synchronized void sendJavaScriptMessage(byte[] message) {

        WebView webview = findWebViewNativeWebView();
        // Bytes travel as base64; in the page, atob yields one char per byte, each becomes %xx,
        // and decodeURIComponent decodes the UTF-8: bytes C3 A9 become "%c3%a9" and then "é". "%%"
        // in the format string yields a single %.
        final String b64Message = Base64.encodeToString(message, Base64.NO_WRAP);
        // if the riotSDKBridge is not available the page has not yet loaded.
        final String script = String.format("(function(){   if (\"%s\" in window) {" +
                        "       window.%s(decodeURIComponent(atob(\"%s\").split(\"\").map(function(c) {" +
                        "           return \"%%\" + (\"00\" + c.charCodeAt(0).toString(16)).slice(-2);" +
                        "       }).join(\"\")));" +
                        "       return true;" +
                        "   }" +
                        "   return false;" +
                        "})()",
                BRIDGE_MESSAGE_HANDLER,
                BRIDGE_MESSAGE_HANDLER,
                b64Message);

        if (webview != null) {
            webview.post(new Runnable() {
                @Override public void run() {
                    // The script's result arrives as JSON text; a lenient reader reads true or
                    // false, while null or other results and parse errors are ignored.
                    webview.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override public void onReceiveValue(String value) {
                            JsonReader reader = new JsonReader(new StringReader(value));
                            reader.setLenient(true);
                            try {
                                if (reader.peek() != JsonToken.NULL) {
                                    if (reader.peek() == JsonToken.BOOLEAN) {
                                        if (!reader.nextBoolean()) {
                                            // The message is logged in base64 and not resent.
                                            logInfo("Unable to send message. js-bridge was not yet loaded -- " + b64Message);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // do nothing.
                            } finally {
                                try {
                                    reader.close();
                                } catch (Exception e) {
                                    // do nothing.
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
