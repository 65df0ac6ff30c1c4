/*
 * Owns a single WebView shown inside a PopupWindow over the activity's decor view, creating it
 * lazily and tearing it down completely. Most public entry points post their work to the UI thread
 * with runOnUiThread. There they create the WebView on first use, attach or detach the JavaScript
 * bridge and load a URL. They also create the popup transparent and untouchable, and
 * showWebViewPopupWindow reveals it later. The fields are shared state: a null mWebView or
 * mPopupWindow marks that stage as not yet created, so repeat calls reuse what exists.
 * closeWebView resets every field, cleans the helper clients and reports the closure to the
 * activity.
 */
package com.cysavia.leagueoflegends;

import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class RiotNativeWebView {
    /**
     * Name under which the bridge object appears to page JavaScript; adding and removing the
     * bridge must use the same name.
     */
    private static final String sWebViewJavascriptInterfaceName = "RiotNativeAndroid";

    RiotNativeWebView(RiotNativeActivity activity) {
        mActivity = activity;
    }

    /**
     * Creates the WebView if needed, starts loading and then shows the popup at once at x, y with
     * the given size; a width or height of 0 gives a fullscreen popup instead.
     */
    public void loadAndDisplayURLInWebView(final String url, final boolean nativeJSInterfaceEnabled, final int width, final int height, final int x, final int y) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createWebView(nativeJSInterfaceEnabled);

                // createWebView leaves mWebView null when WebView construction throws, so this
                // check is what stops the load.
                if (mWebView == null) {
                    Log.w("RIOTLOG", "Tried to load and display a URL without a WebView");
                    return;
                }

                mWebView.loadUrl(url);
                createWebViewPopupWindow(width, height, x, y);
                showWebViewPopupWindow();
            }
        });
    }

    /**
     * Loads into a fullscreen popup that stays transparent and untouchable until
     * displayWebViewInPopup reveals it; the popup is created before the load starts.
     */
    public void loadURLInWebView(final String url, final boolean nativeJSInterfaceEnabled) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createWebView(nativeJSInterfaceEnabled);

                if (mWebView == null) {
                    Log.w("RIOTLOG", "Tried to load a URL without a WebView");
                    return;
                }

                createWebViewPopupWindowFullscreen();
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Builds and configures the WebView only once; later calls leave it as it is and only add or
     * remove the JavaScript bridge to match the flag. If construction throws, the clients stay
     * assigned, mWebView stays null and the activity is told WebView is unsupported.
     */
    private void createWebView(final boolean nativeJSInterfaceEnabled) {
        if (mWebView == null) {
            Log.d("RIOTLOG", "Creating WebView");
            mWebViewClient = new RiotWebViewClient(mActivity);
            mChromeClient = new RiotWebChromeClient();
            try {
                mWebView = new WebView(mActivity);
                // Stays hidden until RiotWebViewClient.onPageFinished makes it visible.
                mWebView.setVisibility(View.INVISIBLE);
                mActivity.setWebViewSupported(true);
            } catch (Exception e) {
                Log.e("RIOTLOG", "Failed to create WebView");
                mActivity.setWebViewSupported(false);
                return;
            }
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowContentAccess(false);
            webSettings.setAllowFileAccess(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            // Makes the WebView call RiotWebChromeClient.onCreateWindow for new-window requests,
            // which opens them in an external browser.
            webSettings.setSupportMultipleWindows(true);
            webSettings.setDomStorageEnabled(true);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }

            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setMinimumFontSize(1);

            mWebView.setWebViewClient(mWebViewClient);
            mWebView.setWebChromeClient(mChromeClient);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mActivity.getWindow().setDecorFitsSystemWindows(false);
            } else {
                // hide system ui
                mWebView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }

        // The bridge is added at most once and removed when a later call passes false. For
        // example, loadURLInWebView(a, true) then loadURLInWebView(b, false) adds the bridge and
        // then removes it.
        if (nativeJSInterfaceEnabled) {
            if (mWebViewInterface == null) {
                mWebViewInterface = new RiotAndroidWebViewInterface(mActivity);
                Log.d("RIOTLOG", "Adding Javascript interface to WebView");
                mWebView.addJavascriptInterface(mWebViewInterface, sWebViewJavascriptInterfaceName);
            }
        } else if (mWebViewInterface != null) {
            Log.d("RIOTLOG", "Removing Javascript interface from WebView");
            mWebView.removeJavascriptInterface(sWebViewJavascriptInterfaceName);
            mWebViewInterface = null;
        }
    }

    private void createWebViewPopupWindowFullscreen() {
        createWebViewPopupWindow(0, 0, 0, 0);
    }

    /**
     * Returns early when a popup already exists, so an existing popup keeps its first size and
     * position.
     */
    private void createWebViewPopupWindow(int width, int height, int x, int y) {
        if (mPopupWindow != null) {
            // only create a window if one doesn't already exist
            return;
        }

		if (mWebView == null) {
			Log.w("RIOTLOG", "createWebViewPopupWindow called but no WebView has been created.");
			return;
		}

        // No gravity places the popup at x, y from the top-left corner.
        int gravity = Gravity.NO_GRAVITY;

        // A 0 in either dimension means fullscreen: for example, 0 by 300 becomes MATCH_PARENT by
        // MATCH_PARENT with FILL gravity.
        if (width == 0 || height == 0) {
            width = FrameLayout.LayoutParams.MATCH_PARENT;
            height = FrameLayout.LayoutParams.MATCH_PARENT;
            gravity = Gravity.FILL;
        }

        Log.d("RIOTLOG", "Creating PopupWindow for WebView");
        mPopupWindow = new PopupWindow(mWebView, width, height);

        // The popup is shown at once but is not focusable, not touchable and fully transparent, so
        // touches pass through to the window behind until it is revealed.
        View decor = mActivity.getWindow().getDecorView();
        mPopupWindow.setFocusable(false);
        mPopupWindow.showAtLocation(decor, gravity, x, y);
        // A touchable change made after showAtLocation only takes effect once update() is called.
        mPopupWindow.setTouchable(false);
        mPopupWindow.update();
        mWebView.setAlpha(0.0f);
    }

    /**
     * Requires mPopupWindow and mWebView to be set, and every caller creates them first; making
     * the popup touchable and opaque reveals it without re-creating it.
     */
    private void showWebViewPopupWindow() {
        Log.d("RIOTLOG", "Showing WebView");
        mPopupWindow.setTouchable(true);
        mPopupWindow.update();
        mWebView.setAlpha(1.0f);
    }

    /**
     * If loadURLInWebView already created the popup, the fullscreen request is ignored and that
     * popup is simply revealed.
     */
    public void displayWebViewInPopup()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    Log.w("RIOTLOG", "displayWebViewInPopup called but no WebView has been created.");
                    return;
                }

                createWebViewPopupWindowFullscreen();
                showWebViewPopupWindow();
            }
        });
    }

    public void onWebViewRenderProcessGone(final WebView webView) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The identity check ignores reports about any WebView other than the current one.
                if (mWebView == null || webView != mWebView) {
                    return;
                }

                closeWebView(true);
            }
        });
    }

    /**
     * Back navigates within the page history only while the popup is showing and has history;
     * otherwise the press goes to the activity.
     */
    public void goBack() {
        if (mPopupWindow != null && mPopupWindow.isShowing() && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            mActivity.nativeBackButtonPressed();
        }
    }

    public void hideWebView() {
        closeWebView(false);
    }

    /**
     * Tears everything down and reports to the activity only if a popup was showing;
     * wasUnexpectedlyClosed is true when called for a lost render process.
     */
    private void closeWebView(final boolean wasUnexpectedlyClosed) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("RIOTLOG", "Hiding and destroying WebView");

                // Captured before dismiss, because isShowing turns false afterwards; a popup
                // counts as showing once showAtLocation has run, even while it is still
                // transparent.
                boolean popupWasShowing = (mPopupWindow != null && mPopupWindow.isShowing());

                if (popupWasShowing) {
                    mPopupWindow.dismiss();
                }

                mPopupWindow = null;

                // The bridge is only set after mWebView exists, so mWebView is non-null here.
                if (mWebViewInterface != null) {
                    mWebView.removeJavascriptInterface(sWebViewJavascriptInterfaceName);
                }
                mWebViewInterface = null;

                if (mWebView != null) {
                    // DOM storage is switched off and history and cache, including disk files, are
                    // cleared before destroy, after which the WebView must not be used.
                    mWebView.getSettings().setDomStorageEnabled(false);
                    mWebView.clearHistory();
                    mWebView.clearCache(true);
                    mWebView.removeAllViews();
                    mWebView.destroy();
                }
                mWebView = null;

                // clean drops the clients' references to the activity and WebView.
                if (mChromeClient != null) {
                    mChromeClient.clean();
                }
                mChromeClient = null;

                if (mWebViewClient != null) {
                    mWebViewClient.clean();
                }
                mWebViewClient = null;

                if (popupWasShowing) {
                    mActivity.nativeWebViewClosed(wasUnexpectedlyClosed);
                }

                // Cleared last so the nativeWebViewClosed call above still has the activity.
                mActivity = null;
            }
        });
    }

    /**
     * The null callback discards the script's result; without a WebView the code is only logged at
     * verbose level.
     */
    public void executeJavaScriptInWebView(final String code) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.evaluateJavascript(code, null);
                } else {
                    Log.v("RIOTLOG", "Tried to run JavaScript without a WebView: " + code);
                }
            }
        });
    }

    /**
     * A non-null popup is the guard that stops createWebViewPopupWindow from making a second one.
     */
    private PopupWindow mPopupWindow = null;
    private WebView mWebView = null;
    private RiotWebViewClient mWebViewClient = null;
    private RiotWebChromeClient mChromeClient = null;
    private RiotAndroidWebViewInterface mWebViewInterface = null;
    private RiotNativeActivity mActivity;
}
