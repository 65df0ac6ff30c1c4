/*
 * Runs Google Sign-In for an activity and turns the result into an ID token, cancel or error
 * callback on SocialLoginActivity. start and logout each build a client from the same web client
 * id and scopes, requesting an ID token, the email and every given scope. start opens the sign-in
 * screen for a result under a fixed request code, which onResult checks so that results for other
 * requests are ignored.
 */
package com.cysavia.account.rso.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

class GoogleLogin {
    public static int SIGN_IN_CURRENTLY_IN_PROGRESS = GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS;
    private static int RC_SIGN_IN = 100;

    private static GoogleSignInClient getClient(Context context, String webClientId, String[] scopes) {
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder()
                .requestIdToken(webClientId)
                .requestEmail();

        for (String scope : scopes) {
            gsoBuilder.requestScopes(new Scope(scope));
        }

        return GoogleSignIn.getClient(context, gsoBuilder.build());
    }

    static void start(Activity activity, String webClientId, String[] scopes) {
        GoogleSignInClient signInClient = getClient(activity, webClientId, scopes);
        // Signing out first drops the cached account, so the account chooser is shown instead of
        // the last account being reused.
        signInClient.signOut();
        activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    static void onResult(final SocialLoginActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }

        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            activity.onError("Received null from GoogleSignInApi.getSignInResultFromIntent", 0);
            return;
        }

        Status status = result.getStatus();
        // SIGN_IN_CANCELLED is treated as a cancellation as well, in addition to isCanceled().
        if (status.isCanceled() || status.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            activity.onCancel();
        } else if (!result.isSuccess() || result.getSignInAccount() == null) {
            activity.onError(status.toString(), status.getStatusCode());
        } else {
            activity.onLogin(result.getSignInAccount().getIdToken());
        }
    }

    static void logout(Context context, String webClientId, String[] scopes) {
        GoogleSignInClient signInClient = getClient(context, webClientId, scopes);
        // Revoking access removes the app's granted access for the account, not only the local
        // sign-in.
        signInClient.revokeAccess();
    }
}
