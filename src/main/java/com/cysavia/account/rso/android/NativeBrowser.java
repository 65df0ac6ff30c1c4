package com.cysavia.account.rso.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens URLs outside the app, with the same browser choice as platformui's BrowserActivity: a
 * custom tab where a browser offers the service, else a plain view intent.
 */
class NativeBrowser {
    static Intent createBrowserIntent(Context context, String url) {
        return com.cysavia.platformui.nativebrowser.BrowserActivity.createBrowserIntent(context, url);
    }

    static void openInBrowser(Activity activity, String url) {
        activity.startActivity(createBrowserIntent(activity, url));
    }
}
