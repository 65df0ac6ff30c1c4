/*
 * Hosts one WebView at a time inside a PopupWindow laid over a target window, creating it lazily
 * and destroying it on close or when its renderer is lost. Public operations post their work to a
 * Handler (main looper by default), so loading, showing and closing run one after another on that
 * thread. The class is also the WebView's client and forwards finished pages, load errors,
 * riotwebview: URLs and messages from a JavaScript bridge object to the bound callbacks. The
 * WebView starts INVISIBLE until a page finishes, and the popup starts transparent and untouchable
 * until showWebViewPopupWindow makes it opaque and touchable.
 */
package com.cysavia.leagueoflegends.webkit;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RiotWebViewClient extends WebViewClient {
	/**
	 * Global object name under which the bridge appears to page JavaScript.
	 */
	private static final String sWebViewJavascriptInterfaceName = "RiotNativeAndroid";

	public interface RiotWebViewClientCallbacks {
        /**
         * Reported on each creation attempt: true if the WebView was constructed, false if
         * construction threw.
         */
        public void onSetSupported(boolean supported);

		public void onPageFinished(String url);
		public void onReceivedError(int errorCode, String errorDescription, boolean isForMainFrame, String url);

		/**
		 * riotScheme gets the URL host and schemeData the raw query string of a riotwebview: URL.
		 */
		public void onRiotUrlSchemeCalled(String riotScheme, String schemeData);

		public void onReceivedWebViewMessage(String message);
		/**
		 * Sent only when a popup was on screen at close; true when the close follows loss of the
		 * renderer process.
		 */
		public void onWebViewClosed(boolean webViewProcessCrashed);
    }

    /**
     * Held weakly so this client does not keep the context alive.
     */
    private final WeakReference<Context> mContext;
    /**
     * Its decor view anchors the popup, and on R and above its system-window fitting is turned
     * off.
     */
    private final Window mTarget;
    /**
     * Work posted here runs in posting order, so a close queued after a load runs after that load.
     */
    private final Handler mHandler;

    private RiotWebViewClientCallbacks mCallbacks;

    /**
     * Null until a load or display creates it, and again after each close.
     */
    private PopupWindow mPopupWindow = null;
    private WebView mWebView = null;
    private RiotWebChromeClient mChromeClient = null;
    /**
     * Non-null while the bridge is registered on mWebView.
     */
    private RiotAndroidWebViewInterface mWebViewInterface = null;

    /**
     * WebView calls JavascriptInterface methods on its own background thread, so the callbacks
     * receive messages off the main thread.
     */
    class RiotAndroidWebViewInterface {
		@JavascriptInterface
		public void sendMessage(String message) {
			if (mCallbacks == null) {
				return;
			}

			mCallbacks.onReceivedWebViewMessage(message);
		}
    }

    public RiotWebViewClient(Context context, Window target, Handler handler) {
        mContext = new WeakReference<>(context);
        mTarget = target;
        mHandler = handler;
    }

    /**
     * The main looper is the thread the WebView is created and driven on.
     */
    public RiotWebViewClient(Context context, Window target) {
        this(context, target, new Handler(Looper.getMainLooper()));
    }

    public void bindCallbacks(RiotWebViewClientCallbacks callbacks) {
        mCallbacks = callbacks;
    }

	@Override
    public void onPageFinished(WebView webView, String url) {
    	Log.w("RIOTLOG", String.format("RiotWebViewClient onPageFinished URL %s", url));
		// The WebView was created INVISIBLE, so content appears only after a page finishes.
		webView.setVisibility(View.VISIBLE);

		if (mCallbacks == null) {
			return;
		}

		mCallbacks.onPageFinished(url);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// These defaults report a null request as a subframe error with empty method and URL.
		boolean isForMainFrame = false;
		String requestMethod = "";
		String url = "";
		if (request != null) {
			isForMainFrame = request.isForMainFrame();
			requestMethod = request.getMethod();
			url = (request.getUrl() != null) ? request.getUrl().toString() : "";
		}
		String errorDescription = error.getDescription().toString();
		Log.w("RIOTLOG", String.format("RiotWebViewClient onReceivedError. isForMainFrame=%b, errorCode=%d, errorDescription=%s, requestMethod=%s, URL=%s", isForMainFrame, error.getErrorCode(), errorDescription, requestMethod, url));

		if (mCallbacks == null) {
			return;
		}

		mCallbacks.onReceivedError(error.getErrorCode(), errorDescription, isForMainFrame, url);
	}

	@Override
	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
		Log.w("RIOTLOG", String.format("RiotWebViewClient onRenderProcessGone. didCrash=%b", detail.didCrash()));
		// Returning true tells the system the app handled the lost renderer; the dead WebView is
		// then torn down with closeWebView(true).
		onWebViewRenderProcessGone(view);
		return true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		Uri url = request.getUrl();
		if (url.getScheme().equals("riotwebview")) {
			String domain = url.getHost();
			String data = url.getQuery();

			// With no callbacks bound, false lets the WebView go on with the load itself.
			if (mCallbacks == null) {
				return false;
			}

			mCallbacks.onRiotUrlSchemeCalled(domain, data);
			return true;
		}

		return super.shouldOverrideUrlLoading(view, request);
	}

    /**
     * Sizes and offsets are in pixels; a width or height of 0 gives a fullscreen popup, which is
     * made visible as soon as the load starts.
     */
    public void loadAndDisplayURLInWebView(final String url, final boolean jsInterface, final int width, final int height, final int x, final int y) {
		mHandler.post(() -> {
			RiotWebViewClient.this.createWebView(jsInterface);

			if (mWebView == null) {
				Log.w("RIOTLOG", "Tried to load and display a URL without a WebView");
				return;
			}

			Map<String, String> headers = new HashMap<>();
			headers.put("Referer", "https://" + mWebView.getContext().getPackageName());
			mWebView.loadUrl(url, headers);
			// The popup is built only once, so if one already exists these size and offset values
			// are ignored.
			RiotWebViewClient.this.createWebViewPopupWindow(width, height, x, y);
			RiotWebViewClient.this.showWebViewPopupWindow();
		});
	}

	/**
	 * Loads into a fullscreen popup that stays transparent and untouchable until
	 * displayWebViewInPopup.
	 */
	public void loadURLInWebView(final String url, final boolean jsInterface) {
		mHandler.post(() -> {
			RiotWebViewClient.this.createWebView(jsInterface);

			if (mWebView == null) {
				Log.w("RIOTLOG", "Tried to load a URL without a WebView");
				return;
			}

			RiotWebViewClient.this.createWebViewPopupWindowFullscreen();

			Map<String, String> headers = new HashMap<>();
			headers.put("Referer", "https://" + mWebView.getContext().getPackageName());
			mWebView.loadUrl(url, headers);
		});
	}

    /**
     * An existing WebView is reused, and later calls only switch the bridge; if construction fails
     * mWebView stays null and callers stop at their null checks.
     */
    private void createWebView(boolean jsInterface) {
		if (mWebView == null) {
			Log.d("RIOTLOG", "Creating WebView");

			mChromeClient = new RiotWebChromeClient();

			try {
				mWebView = new WebView(mContext.get());
				mWebView.setVisibility(View.INVISIBLE);
				mCallbacks.onSetSupported(true);
			} catch (Exception e) {
				Log.e("RIOTLOG", "Failed to create WebView");
				mCallbacks.onSetSupported(false);
				return;
			}

			WebSettings websettings = mWebView.getSettings();
			websettings.setJavaScriptEnabled(true);
			websettings.setAllowContentAccess(false);
			websettings.setAllowFileAccess(false);
			websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			// With multiple windows on, links opening a new window reach
			// RiotWebChromeClient.onCreateWindow, which hands them to an outside app.
			websettings.setSupportMultipleWindows(true);
			websettings.setDomStorageEnabled(true);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				websettings.setAllowFileAccessFromFileURLs(false);
				websettings.setAllowUniversalAccessFromFileURLs(false);
			}

			websettings.setMediaPlaybackRequiresUserGesture(false);
			// A minimum of 1 lets pages draw text as small as they ask.
			websettings.setMinimumFontSize(1);
			mWebView.setWebViewClient(this);
			mWebView.setWebChromeClient(mChromeClient);

			// Hide navigation buttons
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				mTarget.setDecorFitsSystemWindows(false);
			}
			else {
				mWebView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}

		// The bridge is added or removed to match jsInterface on every call, so one WebView can
		// switch between pages with and without it.
		if (jsInterface) {
			if (mWebViewInterface == null) {
				mWebViewInterface = new RiotAndroidWebViewInterface();
				Log.d("RIOTLOG", "Adding Javascript interface to WebView");
				mWebView.addJavascriptInterface(mWebViewInterface, sWebViewJavascriptInterfaceName);
			}
		} else {
			if (mWebViewInterface != null) {
				Log.d("RIOTLOG", "Removing Javascript interface from WebView");
				mWebView.removeJavascriptInterface(sWebViewJavascriptInterfaceName);
				mWebViewInterface = null;
			}
		}
	}

	private void createWebViewPopupWindowFullscreen() {
		createWebViewPopupWindow(0, 0, 0, 0);
	}

	private void createWebViewPopupWindow(int width, int height, int x, int y) {
		// An existing popup is kept as is; a new size or position needs a close first.
		if (mPopupWindow != null) {
			return;
		}

		if (mWebView == null) {
			Log.w("RIOTLOG", "createWebViewPopupWindow called but no WebView has been created.");
			return;
		}

		int finalWidth = width;
		int finalHeight = height;
		int gravity = Gravity.NO_GRAVITY;
		// Either dimension 0 makes both MATCH_PARENT with FILL gravity, e.g. (800, 0) becomes
		// fullscreen, while x and y are still passed on.
		if (finalWidth == 0 || finalHeight == 0) {
			finalWidth = WindowManager.LayoutParams.MATCH_PARENT;
			finalHeight = WindowManager.LayoutParams.MATCH_PARENT;
			gravity = Gravity.FILL;
		}

		Log.d("RIOTLOG", "Creating PopupWindow for WebView");
		mPopupWindow = new PopupWindow(mWebView, finalWidth, finalHeight);

		// Not focusable, so the popup does not take input focus from the target window.
		mPopupWindow.setFocusable(false);
		mPopupWindow.showAtLocation(mTarget.getDecorView(), gravity, x, y);
		// Untouchable and transparent, touches go through to the window below until the popup is
		// shown.
		mPopupWindow.setTouchable(false);
		mPopupWindow.update();
		mWebView.setAlpha(0);
	}

	private void showWebViewPopupWindow() {
		Log.d("RIOTLOG", "Showing WebView");
		mPopupWindow.setTouchable(true);
		mPopupWindow.update();
		mWebView.setAlpha(1.0f);
	}

	// === Callback handlers ===
	public void displayWebViewInPopup() {
		// Reveals a WebView loaded through loadURLInWebView; the create call builds a popup only
		// if none exists yet.
		mHandler.post(() -> {
			if (mWebView == null) {
				Log.w("RIOTLOG", "displayWebViewInPopup called but no WebView has been created.");
				return;
			}

			RiotWebViewClient.this.createWebViewPopupWindowFullscreen();
			RiotWebViewClient.this.showWebViewPopupWindow();
		});
	}

	public void onWebViewRenderProcessGone(WebView crashedWebView) {
		// A crash in a WebView that is no longer the current one is ignored.
		if (mWebView == null || crashedWebView != mWebView) {
			return;
		}

		closeWebView(true);
	}

	/**
	 * Navigates back only while the popup is on screen and the page has history; otherwise the
	 * caller handles Back.
	 */
	public boolean goBack() {
		// Return true if "Back" button is handled (navigated back in page history). Otherwise false.
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
			return false;
		}

		if (mWebView == null || !mWebView.canGoBack()) {
			return false;
		}

		mWebView.goBack();
		return true;
	}

	public void hideWebView() {
		closeWebView(false);
	}

	private void closeWebView(final boolean webViewProcessCrashed) {
		// Posted like the loads, so a close runs after any load queued before it.
		mHandler.post(() -> {
			Log.d("RIOTLOG", "Hiding and destroying WebView");
			// Read before dismiss because onWebViewClosed is reported only if a popup was on
			// screen; closing a WebView that was never shown reports nothing.
			boolean popupWasShowing = mPopupWindow != null && mPopupWindow.isShowing();

			if (popupWasShowing) {
				mPopupWindow.dismiss();
			}

			mPopupWindow = null;

			if (mWebViewInterface != null) {
				mWebView.removeJavascriptInterface(sWebViewJavascriptInterfaceName);
			}

			mWebViewInterface = null;

			if (mWebView != null) {
				WebSettings websettings = mWebView.getSettings();
				// Storage is turned off and history and cache, disk files included, are cleared
				// before destroy so the next WebView starts empty.
				websettings.setDomStorageEnabled(false);
				mWebView.clearHistory();
				mWebView.clearCache(true);
				mWebView.removeAllViews();
				mWebView.destroy();
			}

			mWebView = null;
			if (mChromeClient != null) {
				// Drops the WebView reference held by the chrome client.
				mChromeClient.clean();
			}
			mChromeClient = null;

			if (popupWasShowing) {
				mCallbacks.onWebViewClosed(webViewProcessCrashed);
			}

			// The context reference is kept, so the next load can create a WebView again, as it
			// must after a renderer crash.
		});
	}
	// === ===

	public void executeJavaScriptInWebView(final String javascript) {
		// Posted so the script runs after any queued load; the result is discarded.
		mHandler.post(() -> {
			if (mWebView == null) {
				Log.v("RIOTLOG", "Tried to run JavaScript without a WebView: " + javascript);
				return;
			}

			mWebView.evaluateJavascript(javascript, null);
		});
	}
}
