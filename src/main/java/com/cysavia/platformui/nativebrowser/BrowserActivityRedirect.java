package com.cysavia.platformui.nativebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the browser redirect and forwards it to the BrowserActivity.
 */
public class BrowserActivityRedirect extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The incoming data may be null; createResponseIntent then attaches no uuid, and
        // BrowserActivity treats the return as a cancel.
        Intent intent = BrowserActivity.createResponseIntent(this, getIntent().getData());
        startActivity(intent);
        finish();
    }
}
