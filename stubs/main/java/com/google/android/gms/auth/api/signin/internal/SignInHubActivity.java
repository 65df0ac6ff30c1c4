// Stand-in for Google Sign-In's sign-in page (com.google.android.gms.auth.api.signin.internal.SignInHubActivity):
// the user types the ID token the account answers with, or cancels (back also cancels). A second
// page opened while one runs answers SIGN_IN_CURRENTLY_IN_PROGRESS. success()/failure() build the
// activity result data Auth.GoogleSignInApi reads; tests hand them back as the activity result.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cysavia.stubs.SignInPage;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_STATUS = "googleSignInStatus";
    public static final String EXTRA_ID_TOKEN = "googleSignInIdToken";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_EMAIL = "requestEmail";
    public static final String EXTRA_SCOPES = "scopes";

    private static boolean running;
    private boolean owner;

    /** Result data of a successful sign-in (send with RESULT_OK). */
    public static Intent success(String idToken) {
        return new Intent().putExtra(EXTRA_STATUS, CommonStatusCodes.SUCCESS).putExtra(EXTRA_ID_TOKEN, idToken);
    }

    /** Result data of a failed sign-in, e.g. GoogleSignInStatusCodes.SIGN_IN_CANCELLED (send with RESULT_CANCELED). */
    public static Intent failure(int statusCode) {
        return new Intent().putExtra(EXTRA_STATUS, statusCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (running) {
            setResult(RESULT_CANCELED, failure(GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS));
            finish();
            return;
        }
        running = owner = true;
        setResult(RESULT_CANCELED, failure(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));

        SignInPage.show(this, "Sign in with Google\nscopes: " + getIntent().getStringArrayListExtra(EXTRA_SCOPES),
                "ID token", "Sign in", idToken -> {
                    setResult(RESULT_OK, success(idToken));
                    finish();
                });
    }

    @Override
    protected void onDestroy() {
        if (owner) {
            running = false;
        }
        super.onDestroy();
    }
}
