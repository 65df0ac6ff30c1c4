package com.cysavia.account.rso.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class BrowserActivity extends Activity {
    private static final String TAG = "BrowserActivity";

    static final String BROWSER_INTENT = "browserIntent";
    static final String PTR = "ptr";
    static final String BROWSER_LAUNCHED = "browserLaunched";
    // flag to hold if we've already launched the browser to prevent relaunch
    private boolean mBrowserLaunched = false;
    // holds the browser intent, needs to be persisted as the activity may be recreated
    // after the browser intent was passed to it.
    private Intent mBrowserIntent;
    // persist the native pointer so we can use it when the browser returns.
    private Long mPtr = null;

    /**
     * Builds the intent that carries the redirect URI back to the instance already waiting, so
     * that its onNewIntent and onResume handle it.
     */
    public static Intent createResponseIntent(Context context, Uri intentData) {
        Intent responseIntent = new Intent(context, BrowserActivity.class);
        responseIntent.setData(intentData);

        // Flag for bringing the caller activity to front (or creating it if not present) instead
        // of creating a brand new instance.
        int launchModeFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        responseIntent.addFlags(launchModeFlags);

        return responseIntent;
    }

    /**
     * The native pointer travels as an extra, so the callbacks can reach the native caller once
     * the browser returns.
     */
    static void launch(long ptr, Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        // NEW_TASK is needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent browserIntent = NativeBrowser.createBrowserIntent(context, url);
        intent.putExtra(BROWSER_INTENT, browserIntent);
        intent.putExtra(PTR, ptr);

        Log.i(TAG, "Launching BrowserActivity with package=" + browserIntent.getPackage());
        context.startActivity(intent);
    }

    static native void onRedirect(long ptr, String redirectUrl);

    static native void onError(long ptr, String error);

    static native void onCancel(long ptr);

    /**
     * Restores fields either from the launch extras or from saved state, whichever onCreate passes
     * in.
     */
    private void restoreState(Bundle bundle) {
        // Without any state there is nothing to do, so close the activity.
        if (bundle == null) {
            finish();
            return;
        }

        mBrowserIntent = bundle.getParcelable(BROWSER_INTENT);
        mBrowserLaunched = bundle.getBoolean(BROWSER_LAUNCHED, false);
        // getLong returns 0 when the key is absent, so mPtr is never null after this line.
        mPtr = bundle.getLong(PTR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the saved state was null, use the data from getIntent());
        if (savedInstanceState == null) {
            restoreState(getIntent().getExtras());
        } else {
            restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // update intent, this will be used by onResume to get the intent from it. When we
        // launched the browser the first time, our intent was kept and not overwritten when
        // onResume is called.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the flag is false, it means we haven't launched the browser yet, so start it
        // and exit early.
        if (!mBrowserLaunched) {
            startActivity(mBrowserIntent);
            mBrowserLaunched = true;
            return;
        }

        // At this point, if there is data, the browser was not cancelled and redirected correctly,
        // or if there isn't, the browser was cancelled and we should return to the caller.
        Uri data = getIntent().getData();
        if (data != null) {
            try {
                // The native pointer may not be set.
                if (mPtr != null) {
                    onRedirect(mPtr, data.toString());
                }
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "Error finding onRedirect handler");
            }
        } else {
            try {
                // The native pointer may not be set.
                if (mPtr != null) {
                    onCancel(mPtr);
                }
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "Error finding onCancel handler");
            }
        }
        // the caller activity should come to the foreground, and we no longer need to exist.
        // we should finish this activity.
        finish();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BROWSER_LAUNCHED, mBrowserLaunched);
        outState.putParcelable(BROWSER_INTENT, mBrowserIntent);
        // putLong unboxes mPtr, so a null value here would throw.
        outState.putLong(PTR, mPtr);
    }
}
