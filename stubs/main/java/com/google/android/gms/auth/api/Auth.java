// Stand-in for Google Sign-In's entry point (com.google.android.gms.auth.api.Auth): GoogleSignInApi
// turns the sign-in page's activity result data into a GoogleSignInResult.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class Auth {
    /** Null for data that carries no sign-in outcome, as the SDK answers. */
    public static final GoogleSignInApi GoogleSignInApi = data -> {
        if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_STATUS)) {
            return null;
        }
        int code = data.getIntExtra(SignInHubActivity.EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR);
        GoogleSignInAccount account = code == CommonStatusCodes.SUCCESS
                ? new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN)) : null;
        return new GoogleSignInResult(account, new Status(code));
    };

    private Auth() {
    }
}
