/*
 * Runs a Google or Facebook sign-in in its own activity and reports the outcome to native code
 * through a long handle. login packs the handle and serialized parameters into the intent.
 * onCreate reads them, starts the platform's sign-in unless the activity was recreated, and passes
 * itself to native code via onLaunch. onActivityResult forwards results to the platform helper.
 * Each outcome path hands the handle to the matching native callback, removes it from the intent,
 * and finishes, so later paths find no handle to report.
 */
package com.cysavia.account.rso.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SocialLoginActivity extends Activity
{
    /**
     * Prefix for the intent extra key built by getPointerName.
     */
    private static final String PACKAGE_NAME = "com.cysavia.account.rso.android";

    private static final String LOGIN_PARAMS = "login-parameters";
    private static final int PLATFORM_GOOGLE_AUTH = 1;
    private static final int PLATFORM_FACEBOOK_AUTH = 2;

    private static final String PTR = "ptr";
    /**
     * Default for getLongExtra: a missing handle reads as -1, meaning there is no native caller to
     * notify.
     */
    private static final int INVALID_PTR = -1;

    // Allows one retry of Google sign in when it reports SIGN_IN_CURRENTLY_IN_PROGRESS.
    private boolean retryGoogleLogin = false;

    static native void onError(long handle, String error, int errorCode);
    static native void onCancel(long handle);
    static native void onLogin(long handle, String result);
    static native void onLaunch(long handle, SocialLoginActivity activity);

    public void onCancel()
    {
        Intent intent = getIntent();
        long ptr = intent.getLongExtra(getPointerName(), INVALID_PTR);
        if (ptr != INVALID_PTR)
        {
            try
            {
                onCancel(ptr);
                // Removing the handle after the callback stops onDestroy from also reporting a
                // cancel; if the native method is not linked, the handle stays in the intent.
                intent.removeExtra(getPointerName());
            }
            catch (UnsatisfiedLinkError exception)
            {
                Log.e("SocialLoginActivity", "Error finding onCancel handler", exception);
            }
        }

        finish();
    }

    public void onError(String error)
    {
        // Errors reported without a code use 0.
        onError(error, 0);
    }

    public void onLogin(String token)
    {
        Intent intent = getIntent();
        long ptr = intent.getLongExtra(getPointerName(), INVALID_PTR);
        if (ptr != INVALID_PTR)
        {
            try
            {
                onLogin(ptr, token);
                intent.removeExtra(getPointerName());
            }
            catch (UnsatisfiedLinkError exception)
            {
                Log.e("SocialLoginActivity", "Error finding onLogin handler", exception);
            }
        }

        finish();
    }

    public void onError(String error, int errorCode)
    {
        Intent intent = getIntent();
        long ptr = intent.getLongExtra(getPointerName(), INVALID_PTR);

        // Only one retry is made: onCreate sets the flag for Google and this branch clears it, so
        // a second in-progress error falls through and is reported. The early return skips finish,
        // keeping the activity and its handle for the retried sign-in.
        if (retryGoogleLogin && (errorCode == GoogleLogin.SIGN_IN_CURRENTLY_IN_PROGRESS))
        {
            retryGoogleLogin = false;
            Log.i("SocialLoginActivity", "Attempting to retry google signin after SIGN_IN_CURRENTLY_IN_PROGRESS");

            SocialLoginParameters params = (SocialLoginParameters) intent.getSerializableExtra(LOGIN_PARAMS);
            GoogleLogin.start(this, params.googleTokenOAuthId, params.scopes);
            return;
        }

        if (ptr != INVALID_PTR)
        {
            try
            {
                onError(ptr, error, errorCode);
                intent.removeExtra(getPointerName());
            }
            catch (UnsatisfiedLinkError exception)
            {
                Log.e("SocialLoginActivity", "Error finding onError handler", exception);
            }
        }

        finish();
    }

    private static String getPointerName()
    {
        // Builds the key "com.cysavia.account.rso.android.ptr".
        return PACKAGE_NAME + "." + PTR;
    }

    static void login(long pointer, SocialLoginParameters params, Context context)
    {
        Intent intent = new Intent(context, SocialLoginActivity.class);
        // Android requires this flag when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(getPointerName(), pointer);
        // Sent as a Serializable extra, so SocialLoginParameters must stay Serializable.
        intent.putExtra(LOGIN_PARAMS, params);

        context.startActivity(intent);
    }

    static void logout(SocialLoginParameters params, Context context)
    {
        // Logout needs no activity; an unknown platform does nothing.
        switch (params.platform)
        {
            case PLATFORM_GOOGLE_AUTH:
                GoogleLogin.logout(context, params.googleTokenOAuthId, params.scopes);
                break;

            case PLATFORM_FACEBOOK_AUTH:
                FacebookLogin.logout();
                break;
        }
    }

    public void Destroy()
    {
        // Posting to the UI thread lets callers on any thread use this. The handle is removed
        // before finish, so onDestroy sends no cancel.
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                getIntent().removeExtra(getPointerName());
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The platform in the launch parameters decides which helper gets the result.
        SocialLoginParameters params = (SocialLoginParameters) getIntent().getSerializableExtra(LOGIN_PARAMS);

        switch (params.platform)
        {
            case PLATFORM_GOOGLE_AUTH:
                GoogleLogin.onResult(this, requestCode, resultCode, data);
                break;

            case PLATFORM_FACEBOOK_AUTH:
                FacebookLogin.onResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);

        // Reset on every creation, including recreation, before the platform switch sets it again
        // for Google.
        retryGoogleLogin = false;

        Intent intent = getIntent();
        long ptr = intent.getLongExtra(getPointerName(), INVALID_PTR);
        // An activity started without a handle closes at once and makes no callbacks.
        if (ptr == INVALID_PTR)
        {
            finish();
            return;
        }

        SocialLoginParameters params = (SocialLoginParameters) intent.getSerializableExtra(LOGIN_PARAMS);
        switch (params.platform)
        {
            // A recreated activity (bundle set) waits for the sign-in page it already opened.
            case PLATFORM_GOOGLE_AUTH:
                retryGoogleLogin = true;
                if (bundle == null) GoogleLogin.start(this, params.googleTokenOAuthId, params.scopes);
                break;

            case PLATFORM_FACEBOOK_AUTH:
                if (bundle == null) FacebookLogin.login(this, params.scopes);
                break;

            // An unknown platform finishes here but does not return, so onLaunch below still runs.
            default:
                finish();
                break;
        }

        try
        {
            // Runs on every creation that has a handle, so native code always receives the current
            // instance.
            onLaunch(ptr, this);
        }
        catch (UnsatisfiedLinkError exception)
        {
            Log.e("SocialLoginActivity", "Error finding onLaunch handler", exception);
        }
    }

    @Override
    protected void onDestroy()
    {
        Intent intent = getIntent();
        long ptr = intent.getLongExtra(getPointerName(), INVALID_PTR);
        // A finishing activity that still holds a handle ended with no result, so the native side
        // is told it was cancelled; a destroy for a configuration change keeps the handle for the
        // recreated activity.
        if (isFinishing() && ptr != INVALID_PTR)
        {
            onCancel();
        }
        // Clears the handle even when onCancel's native call failed, so no later path reports it.
        if (isFinishing())
        {
            intent.removeExtra(getPointerName());
        }
        super.onDestroy();
    }
}
