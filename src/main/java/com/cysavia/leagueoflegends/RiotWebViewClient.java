/*
 * Relays WebView page events to the activity: page finish, resource errors with their code,
 * description and URL, render-process loss, and links that use the riotwebview scheme. It holds
 * the activity only until clean clears it.
 */
package com.cysavia.leagueoflegends;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class RiotWebViewClient extends WebViewClient {

    RiotWebViewClient(RiotNativeActivity activity) {
        mActivity = activity;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        // Reveals the WebView that createWebView made INVISIBLE, now that the page has loaded.
        view.setVisibility(View.VISIBLE);
        mActivity.nativePageFinished();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        // These defaults stand when request is null, so the report still goes out with an empty
        // method and URL.
        boolean isForMainFrame = false;
        String requestMethod = "";
        String requestURL = "";

        if (request != null) {
            isForMainFrame = request.isForMainFrame();
            requestMethod = request.getMethod();
            if (request.getUrl() != null)
            {
                requestURL = request.getUrl().toString();
            }
        }

        String errorDescription = error.getDescription().toString();

        Log.w("RIOTLOG", String.format("RiotWebViewClient onReceivedError. isForMainFrame=%b, errorCode=%d, errorDescription=%s, requestMethod=%s, URL=%s", isForMainFrame, error.getErrorCode(), errorDescription, requestMethod, requestURL));

        // Every error is reported, subresource errors too; isForMainFrame lets the activity tell
        // them apart.
        mActivity.nativePageReceivedError(error.getErrorCode(), errorDescription, isForMainFrame, requestURL);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

        boolean didCrash = detail.didCrash();
        Log.w("RIOTLOG", String.format("RiotWebViewClient onRenderProcessGone. didCrash=%b", didCrash));

        mActivity.onWebViewRenderProcessGone(view);

        // Report the event as handled so the app keeps running without the renderer
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        boolean returnValue = false;

        Uri url = request.getUrl();

        if (url.getScheme().equals("riotwebview"))
        {
            String host = url.getHost();
            String query = url.getQuery();
            mActivity.nativeURLSchemeCalled(host, query);
            returnValue = true;
        } else {
            returnValue = super.shouldOverrideUrlLoading(view, request);
        }

        return returnValue;
    }

    public void clean() {
        mActivity = null;
    }

    private RiotNativeActivity mActivity;
}
