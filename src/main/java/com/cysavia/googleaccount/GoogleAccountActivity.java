/*
 * Runs one Google sign-in for native code and reports the outcome back through native callbacks
 * that are keyed by a uuid carried in the launching intent. launch packs the uuid, scopes and
 * OAuth client id into the intent. onCreate starts the sign-in and hands this activity to the
 * native side. onActivityResult then turns the result into a login, a cancel or an error. The uuid
 * extra is the shared state: each report removes it before calling native code, so one activity
 * instance sends at most one report, and onDestroy treats a finish that still holds it as a
 * cancel.
 */
package com.cysavia.googleaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public class GoogleAccountActivity extends Activity {
    private static final String KEY_GOOGLE_OAUTH_ID = "googleOAuthId";
    private static final String KEY_RETRY_LOGIN = "retryLogin";
    private static final String KEY_SCOPES = "scopes";
    private static final String KEY_UUID = "uuid";
    private static final String TAG = GoogleAccountActivity.class.getCanonicalName();
    /**
     * RC_SIGN_IN is the only request code that onActivityResult acts on.
     */
    private static final int RC_SIGN_IN = 100;

    /**
     * Each native callback gets the uuid that launch was given, so the native side can match the
     * outcome to its request.
     */
    static native void nativeOnCancel(String uuid);

    static native void nativeOnError(String uuid, int errorCode);

    static native void nativeOnLaunch(String uuid, GoogleAccountActivity activity);

    static native void nativeOnLogin(String uuid, String idToken);

    /**
     * The client asks for an ID token for the given OAuth client id, plus the email, and one Scope
     * per entry; scopes must be non-null, and an empty array adds no extra scopes.
     */
    private static GoogleSignInClient getClient(Context context, String googleOAuthId, String[] scopes) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder()
                .requestIdToken(googleOAuthId)
                .requestEmail();

        for (String scope : scopes) {
            builder.requestScopes(new Scope(scope));
        }

        return GoogleSignIn.getClient(context, builder.build());
    }

    static void launch(String uuid, Context context, String[] scopes, String googleOAuthId) {
        Intent intent = new Intent(context, GoogleAccountActivity.class);
        // NEW_TASK lets a context that is not an Activity start this activity. The retry flag
        // allows exactly one restart when sign-in is reported as already in progress.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_UUID, uuid);
        intent.putExtra(KEY_RETRY_LOGIN, true);
        intent.putExtra(KEY_SCOPES, scopes);
        intent.putExtra(KEY_GOOGLE_OAUTH_ID, googleOAuthId);
        context.startActivity(intent);
    }

    /**
     * The client is built with the same options as sign-in, and the returned task is not awaited.
     */
    static void logout(Context context, String googleOAuthId, String[] scopes) {
        // Only revoking access here, not signing out.
        getClient(context, googleOAuthId, scopes).revokeAccess();
    }

    /**
     * The uuid is removed before the native call, so the finish that follows does not make
     * onDestroy report a second cancel. A missing native handler is only logged, and the activity
     * still finishes.
     */
    private void onCancel() {
        String uuid = getIntent().getStringExtra(KEY_UUID);
        if (uuid != null) {

            try {
                getIntent().removeExtra(KEY_UUID);
                nativeOnCancel(uuid);
            } catch (UnsatisfiedLinkError ule) {
                Log.e(TAG, "Error finding onCancel handler", ule);
            }
        }
        finish();
    }

    private void onLogin(String idToken) {
        String uuid = getIntent().getStringExtra(KEY_UUID);
        if (uuid != null) {
            try {
                getIntent().removeExtra(KEY_UUID);
                nativeOnLogin(uuid, idToken);
            } catch (UnsatisfiedLinkError ule) {
                Log.e(TAG, "Error finding onLogin handler", ule);
            }
        }

        finish();
    }

    /**
     * Any earlier account is signed out before the sign-in page is requested. Without a uuid,
     * nothing starts.
     */
    private void start() {
        String uuid = getIntent().getStringExtra(KEY_UUID);
        if (uuid != null) {
            String[] scopes = getIntent().getStringArrayExtra(KEY_SCOPES);
            GoogleSignInClient client = getClient(this, getIntent().getStringExtra(KEY_GOOGLE_OAUTH_ID), scopes);
            client.signOut();
            startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
        }
    }

    /**
     * Destroy may be called off the UI thread, so the work is posted to it. The uuid is dropped
     * first, so this close sends no cancel to native code.
     */
    public void Destroy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getIntent().removeExtra(KEY_UUID);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Other request codes are ignored and the activity stays open.
            case RC_SIGN_IN:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // A null result is reported as INTERNAL_ERROR rather than crashing on getStatus.
                if (result == null) {
                    Log.e(TAG, "Received null from GoogleSignInApi.getSignInResultFromIntent");
                    onError(CommonStatusCodes.INTERNAL_ERROR);
                    return;
                }

                Status status = result.getStatus();

                // Cancellation is checked before success, so a cancelled status never reaches
                // onLogin.
                if (status.isCanceled() || status.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    onCancel();
                    return;
                }

                // A success with a null account falls through to the retry check and then to
                // onError with that status's own code.
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    if (acct != null) {

                        onLogin(acct.getIdToken());
                        return;
                    }
                }

                // retry the sign in once if it is reported as already in progress
                if (getIntent().getBooleanExtra(KEY_RETRY_LOGIN, false) && status.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                    // Removing the flag spends the single retry. For example, a first IN_PROGRESS
                    // restarts sign-in, and a second one goes to onError.
                    getIntent().removeExtra(KEY_RETRY_LOGIN);
                    start();
                    return;
                }

                onError(status.getStatusCode());
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uuid = getIntent().getStringExtra(KEY_UUID);
        // An intent with no uuid finishes at once, and onDestroy then finds no uuid and reports
        // nothing.
        if (uuid == null) {
            finish();
            return;
        }

        // Sign-in is started before the native side is told of the launch; if no handler is linked
        // the activity finishes right away, and onDestroy then reports a cancel. A recreated
        // activity waits for the sign-in page it already opened.
        if (savedInstanceState == null) {
            start();
        }
        try {
            nativeOnLaunch(uuid, this);
        } catch (UnsatisfiedLinkError ule) {
            Log.e(TAG, "Error finding onLaunch handler", ule);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Intent intent = getIntent();

        final String uuid = intent.getStringExtra(KEY_UUID);
        // A finish that still holds a uuid means no result was delivered, so it counts as a
        // cancel; a destroy for a configuration change keeps the uuid for the recreated activity.
        if (isFinishing()) {
            if (uuid != null)
                onCancel();
        }

        super.onDestroy();
    }

    /**
     * This method is public, unlike onCancel and onLogin, but follows the same pattern: it reports
     * once per uuid and always finishes.
     */
    public void onError(int statusCode) {
        String uuid = getIntent().getStringExtra(KEY_UUID);
        if (uuid != null) {
            try {
                getIntent().removeExtra(KEY_UUID);
                nativeOnError(uuid, statusCode);
            } catch (UnsatisfiedLinkError ule) {
                Log.e(TAG, "Error finding onError handler", ule);
            }
        }

        finish();
    }
}
