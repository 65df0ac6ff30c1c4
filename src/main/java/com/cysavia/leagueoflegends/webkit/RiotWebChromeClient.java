/*
 * Sends links that a page tries to open in a new window to an outside app, using the URL from the
 * WebView's last hit test in an ACTION_VIEW intent; the requesting WebView is kept until clean()
 * drops it.
 */
package com.cysavia.leagueoflegends.webkit;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class RiotWebChromeClient extends WebChromeClient {
	private WebView mWebView = null;

	@Override
	public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		try {
			mWebView = webView;
			WebView.HitTestResult result = webView.getHitTestResult();
			String url = result.getExtra();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			webView.getContext().startActivity(intent);
		} catch (Exception e) {
			Log.e("RIOTLOG", Log.getStackTraceString(e));
		}
		// Returning false tells the WebView no window was created here.
		return false;
	}

	public void clean(){
		mWebView = null;
	}
}
