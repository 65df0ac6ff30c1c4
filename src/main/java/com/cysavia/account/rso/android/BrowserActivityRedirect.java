/*
 * Receives a redirect intent and passes its data URI on to one of two browser activities: the
 * platformui one when its isValidRedirect accepts the URI, otherwise the local BrowserActivity,
 * whose response intent brings an existing instance forward. It then finishes at once and keeps no
 * state.
 */
package com.cysavia.account.rso.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BrowserActivityRedirect extends Activity {
    private static final String TAG = BrowserActivityRedirect.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefer the platformui handler when it accepts the redirect, otherwise use our own.
        if (com.cysavia.platformui.nativebrowser.BrowserActivity.isValidRedirect(getIntent().getData())) {
            Log.i(TAG, "Using platformui redirect handler");
            startActivity(com.cysavia.platformui.nativebrowser.BrowserActivity.createResponseIntent(this, getIntent().getData()));
        } else {
            Log.i(TAG, "Using rso-mobile-ui redirect handler");
            startActivity(BrowserActivity.createResponseIntent(this, getIntent().getData()));
        }

        finish();
    }
}
