/*
 * Opens a web page in a custom tab or the plain browser and reports how the flow ended to native
 * code, keyed by a uuid. launch puts a ready-made browser intent, the uuid and a browser-type
 * string into an intent for this activity. onResume starts the browser once and moves
 * mBrowserState from PENDING to LAUNCHED. A redirect comes back through createResponseIntent and
 * onNewIntent, and the next onResume reports it with onRedirect, or with onCancel when there is no
 * data, then sets FINISHED and finishes. The state is saved across recreation, and onDestroy
 * cancels a flow that is still LAUNCHED when the activity finishes.
 */
package com.cysavia.platformui.nativebrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

/**
 * Activity that launches the custom tab / native browser and handles the result from it.
 * It will also release and clear the uuid on the native side if required.
 */
public class BrowserActivity extends Activity {
    /**
     * Keys shared by the launch intent, the response intent and the saved-state bundle.
     */
    static final String KEY_BROWSER_INTENT = "browserIntent";
    static final String KEY_BROWSER_STATE = "browserState";
    static final String KEY_BROWSER_TYPE = "browserType";

    static final String KEY_UUID = "uuid";

    /**
     * A redirect path must start with this prefix and be followed by a 36-character uuid, or
     * parseUUIDFromUri rejects it.
     */
    static final String REDIRECT_PATH_PREFIX = "/platform-ui/";

    /**
     * An instance starts as PENDING or as its restored value, and onResume only ever sets LAUNCHED
     * or FINISHED, so a launched browser is not started again.
     */
    enum BrowserState {
        PENDING,
        LAUNCHED,
        FINISHED
    };

    /**
     * Parsed from the browserType extra by exact constant name. External gets no redirect back, so
     * success is reported right after launch and destruction never cancels it.
     */
    enum BrowserType {
        Auto,
        ASWebAuthenticationSession,
        External
    }

    /**
     * Saved in onSaveInstanceState and restored in onCreate so that a recreated activity neither
     * relaunches the browser nor reports twice.
     */
    private BrowserState mBrowserState = BrowserState.PENDING;

    /**
     * The browser intent is built now, while the type string is stored as given and resolved
     * later, so null or unknown names act as Auto.
     */
    static void launch(
            final String uuid,
            Context context,
            String url,
            String browserType)
    {
        final Intent intent = new Intent(context, BrowserActivity.class);
        // Needed because the caller's context may not be an Activity, and starting an activity
        // from such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_BROWSER_INTENT, createBrowserIntent(context, url));
        intent.putExtra(KEY_UUID, uuid);
        intent.putExtra(KEY_BROWSER_TYPE, browserType);
        context.startActivity(intent);
    }

    /**
     * The uuid extra is added only when the path matches the prefix rules. For example,
     * "/platform-ui/" plus a 36-character id plus "/done" yields those 36 characters, while
     * "/other/..." yields no uuid. CLEAR_TOP with SINGLE_TOP routes the intent to the existing
     * instance's onNewIntent.
     */
    public static Intent createResponseIntent(final Context context, final Uri result) {
        final Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(result);
        final String uuid = parseUUIDFromUri(result);
        if (uuid != null) {
            // Pass the UUID to the BrowserActivity, this is to enable clearing the pending request
            // in case of a cancelled flow.
            intent.putExtra(KEY_UUID, uuid);
        }

        // Deliver the result to the top-activity instead of stacking it.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        return intent;
    }

    /**
     * Prefers the default web handler if it offers a custom tabs service, then the first other web
     * handler that does, and otherwise returns a plain VIEW intent with no referrer extra.
     */
    public static Intent createBrowserIntent(final Context context, final String url) {
        final PackageManager pm = context.getPackageManager();

        final Uri uri = Uri.parse(url);
        final CustomTabsIntent customTabs = new CustomTabsIntent.Builder().build();
        customTabs.intent.setData(uri);

        // Set the referrer to this app's package.
        customTabs.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));
        // This probe intent only finds apps that handle http links; the real URL stays in
        // customTabs.intent.
        final Intent intent = new Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null));
        // Check if we have a default app that supports custom tabs
        final ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(intent, 0);
        // Prioritize the default handler
        if (defaultViewHandlerInfo != null) {
            final String packageName = defaultViewHandlerInfo.activityInfo.packageName;
            if (hasCustomTabsService(pm, packageName)) {
                customTabs.intent.setPackage(packageName);
                return customTabs.intent;
            }
        }
        // Check if any other app supports custom tabs
        final List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(intent, 0);
        // Handlers are checked in the order the package manager returns them, and the first one
        // with a custom tabs service is used.
        for (ResolveInfo info : resolvedActivityList) {
            final String packageName = info.activityInfo.packageName;
            if (hasCustomTabsService(pm, packageName)) {
                customTabs.intent.setPackage(packageName);
                return customTabs.intent;
            }
        }
        // Open a link in the native browser
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * valueOf needs the exact constant name. A null string (NullPointerException) or an unknown
     * name (IllegalArgumentException) is caught and gives Auto, so "external" in lower case
     * becomes Auto.
     */
    private static BrowserType getBrowserTypeFromString(final String browserType) {
        try {
            return BrowserType.valueOf(browserType);
        } catch (Exception e) {
            return BrowserType.Auto;
        }
    }

    /**
     * A package counts as custom-tabs capable only if it resolves a service for the custom tabs
     * connection action.
     */
    private static boolean hasCustomTabsService(final PackageManager pm, final String packageName) {
        final Intent serviceIntent = new Intent();
        serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        serviceIntent.setPackage(packageName);
        return pm.resolveService(serviceIntent, 0) != null;
    }

    /**
     * Every call site catches UnsatisfiedLinkError, so an unregistered native handler only logs
     * and the activity still finishes.
     */
    static native void onSuccess(final String uuid);
    static native void onCancel(final String uuid);
    static native void onRedirect(final String uuid, final String redirectUrl);
    static native void onError(final String uuid);

    /**
     * True exactly when parseUUIDFromUri finds a uuid.
     */
    public static boolean isValidRedirect(final Uri result) {
        return parseUUIDFromUri(result) != null;
    }

    private static String parseUUIDFromUri(final Uri result) {
        if (result == null) {
            return null;
        }
        final String path = result.getPath();
        if (path == null || !path.startsWith(REDIRECT_PATH_PREFIX)) {
            return null;
        }
        // 36 is the length of the hyphenated text form of a UUID. Only the length is checked, not
        // the characters. The prefix has 13 characters, so the path needs at least 49, and
        // substring(13, 49) gives the id.
        final int uuidLength = 36;
        if (path.length() < REDIRECT_PATH_PREFIX.length() + uuidLength) {
            return null;
        }
        return path.substring(REDIRECT_PATH_PREFIX.length(), REDIRECT_PATH_PREFIX.length() + uuidLength);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored name that is not a BrowserState constant falls back to PENDING.
        if (savedInstanceState != null) {
            String browserState = savedInstanceState.getString(KEY_BROWSER_STATE, BrowserState.PENDING.name());
            try {
                mBrowserState = BrowserState.valueOf(browserState);
            } catch (IllegalArgumentException e) {
                mBrowserState = BrowserState.PENDING;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false during configuration-change recreation, so the flow is cancelled
        // only on a real exit while still LAUNCHED. Paths that already reported have set FINISHED.
        if (mBrowserState == BrowserState.LAUNCHED && this.isFinishing()) {
            final String uuid = getIntent().getStringExtra(KEY_UUID);
            // The intent read here may be the response intent set by onNewIntent, which has no
            // browserType extra and so parses as Auto.
            final BrowserType browserType = BrowserActivity.getBrowserTypeFromString(getIntent().getStringExtra(KEY_BROWSER_TYPE));
            if (browserType != BrowserType.External && uuid != null) {
                // Cancel the pending web-flow on the native side when the BrowserActivity is being destroyed.
                try {
                    onCancel(uuid);
                } catch (UnsatisfiedLinkError e) {
                    Log.e("BrowserActivity", "Error finding onCancel handler");
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets onResume read the redirect's data and uuid instead of the
        // original launch extras.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Return early if we have already finished
        if (mBrowserState == BrowserState.FINISHED) {
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        // Only the first resume of a fresh flow finds the browser intent, because it is removed
        // right after being read.
        if (mBrowserState == BrowserState.PENDING && extras != null) {
            final Intent browserIntent = extras.getParcelable(
                KEY_BROWSER_INTENT);
            if (browserIntent != null) {
                // The state is set before startActivity, so even a failed launch is not retried on
                // the next resume.
                mBrowserState = BrowserState.LAUNCHED;

                // Clear the browserIntent extra field, as we no longer need it. This is to prevent re-launching the browser on revival.
                getIntent().removeExtra(KEY_BROWSER_INTENT);

                try {
                    this.startActivity(browserIntent);

                    final BrowserType browserType = BrowserActivity.getBrowserTypeFromString(extras.getString(KEY_BROWSER_TYPE));
                    // For External, success is reported as soon as the browser starts. FINISHED
                    // makes the next resume close this activity.
                    if (browserType == BrowserType.External) {
                        try {
                            // For the external browser flow no result comes back
                            // to this activity, so this is where we pass the success to the user.
                            final String uuid = getIntent().getStringExtra(KEY_UUID);
                            if (uuid != null) {
                                // Mark the flow as finished so the next resume
                                // closes this activity.
                                mBrowserState = BrowserState.FINISHED;
                                
                                onSuccess(uuid);
                            }
                        } catch (UnsatisfiedLinkError e) {
                            Log.e("BrowserActivity",
                                    "Error finding onSuccess handler");
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    // No app can handle the browser intent, so the flow ends with onError.
                    Log.e("BrowserActivity", "Native browser not found");

                    String uuid = getIntent().getStringExtra(KEY_UUID);
                    try {
                        if (uuid != null) {
                            mBrowserState = BrowserState.FINISHED;
                            onError(uuid);
                        }
                    } catch (UnsatisfiedLinkError linkError) {
                        Log.e("BrowserActivity", "Error finding onError handler");
                    }
                }
                // Returning keeps the activity alive while the browser is in front, and the result
                // is handled on a later resume.
                return;
            }
        }

        // No browser to launch: deliver the redirect, or cancel the flow if there is none.
        final String uuid = getIntent().getStringExtra(KEY_UUID);
        // Reached on a later resume, for example after the user comes back from the browser or
        // after a redirect arrives through onNewIntent. For a redirect, the data is non-null and
        // onRedirect gets the uuid and the full URI string, then FINISHED and finish follow.
        final BrowserType browserType = BrowserActivity.getBrowserTypeFromString(getIntent().getStringExtra(KEY_BROWSER_TYPE));
        if (browserType != BrowserType.External) {
            Uri data = getIntent().getData();
            if (data != null) {
                try {
                    if (uuid != null) {
                        mBrowserState = BrowserState.FINISHED;
                        onRedirect(uuid, data.toString());
                    }
                } catch (UnsatisfiedLinkError e) {
                    Log.e("BrowserActivity", "Error finding onRedirect handler");
                }
            } else {
                // Coming back with no redirect data means the user left the browser, so the flow
                // is cancelled.
                try {
                    if (uuid != null) {
                        mBrowserState = BrowserState.FINISHED;
                        onCancel(uuid);
                    }
                } catch (UnsatisfiedLinkError e) {
                    Log.e("BrowserActivity", "Error finding onCancel handler");
                }
            }
        }

        // Finish the activity, since we have no Browser result
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the state that onCreate restores.
        outState.putString(KEY_BROWSER_STATE, mBrowserState.name());
    }
}
