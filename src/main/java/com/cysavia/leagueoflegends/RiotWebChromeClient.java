/*
 * Sends new-window requests from the page to the device's browser instead of opening another
 * WebView window.
 */
package com.cysavia.leagueoflegends;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class RiotWebChromeClient extends WebChromeClient {

    /**
     * Takes the URL from the hit test of the last touch, starts an ACTION_VIEW intent, and returns
     * false so no new window is created; exceptions, such as no app able to handle the intent, are
     * only logged.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            try {
                mWebView = view;

                // Open the link target in the default browser instead of a new window
                WebView.HitTestResult result = view.getHitTestResult();
                String data = result.getExtra();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                mWebView.getContext().startActivity(browserIntent);

            } catch (Exception e) {
                Log.e("RIOTLOG", Log.getStackTraceString(e));
            }

        return false;
    }

    /**
     * Clears the stored WebView reference during teardown.
     */
    public void clean() {
        mWebView = null;
    }

    private WebView mWebView = null;
}
