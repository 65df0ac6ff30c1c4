/*
 * Forwards each JSON string that page JavaScript passes to sendMessage unchanged to the activity;
 * clean drops the activity reference.
 */
package com.cysavia.leagueoflegends;

import android.webkit.JavascriptInterface;

class RiotAndroidWebViewInterface {
    RiotAndroidWebViewInterface(RiotNativeActivity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void sendMessage(String jsonString) {
        mActivity.nativeOnReceivedWebViewMessage(jsonString);
    }

    public void clean() {
        mActivity = null;
    }

    private RiotNativeActivity mActivity;
}
