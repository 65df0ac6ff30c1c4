// Stand-in for Login with Amazon's authorization manager (com.amazon.identity.auth.device.api.authorization.AuthorizationManager):
// authorize opens the stand-in sign-in page (com.amazon.identity.auth.device.workflow.WorkflowActivity);
// the page's answer (answerToken / answerCancel / answerError, which tests may call too) reaches the
// request's AuthorizeListener when its activity resumes. The granted token is kept in memory for
// getToken (null token for scopes never granted); signOut forgets it (answerSignOutError makes the next
// one fail instead). getToken and signOut answer on the main looper. No network.
package com.amazon.identity.auth.device.api.authorization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.workflow.WorkflowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AuthorizationManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static AuthorizeRequest pending;
    private static String token;
    private static final Set<String> grantedScopes = new HashSet<>();
    private static AuthError signOutError;

    private AuthorizationManager() {
    }

    public static synchronized void authorize(AuthorizeRequest request) {
        pending = request;
        Activity activity = request.getRequestContext().getActivity();
        activity.startActivity(new Intent(activity, WorkflowActivity.class)
                .putStringArrayListExtra(WorkflowActivity.EXTRA_SCOPES, names(request.getScopes())));
    }

    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        String answer;
        synchronized (AuthorizationManager.class) {
            answer = grantedScopes.containsAll(names(Arrays.asList(scopes))) ? token : null;
        }
        MAIN.post(() -> listener.onSuccess(new AuthorizeResult(answer)));
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        AuthError error;
        synchronized (AuthorizationManager.class) {
            error = signOutError;
            signOutError = null;
            if (error == null) {
                token = null;
                grantedScopes.clear();
            }
        }
        MAIN.post(() -> {
            if (error == null) {
                listener.onSuccess(null);
            } else {
                listener.onError(error);
            }
        });
    }

    /** The next sign-out fails with this error and keeps the token (tests call this). */
    public static synchronized void answerSignOutError(AuthError error) {
        signOutError = error;
    }

    /** The sign-in page granted the pending request's scopes with this access token. */
    public static synchronized void answerToken(String accessToken) {
        AuthorizeRequest request = take();
        if (request != null) {
            token = accessToken;
            grantedScopes.clear();
            grantedScopes.addAll(names(request.getScopes()));
            request.getRequestContext().deliver(listener -> listener.onSuccess(new AuthorizeResult(accessToken)));
        }
    }

    /** The user left the sign-in page without signing in. */
    public static synchronized void answerCancel() {
        AuthorizeRequest request = take();
        if (request != null) {
            request.getRequestContext().deliver(listener -> listener.onCancel(new AuthCancellation()));
        }
    }

    /** The sign-in page failed with this error. */
    public static synchronized void answerError(AuthError error) {
        AuthorizeRequest request = take();
        if (request != null) {
            request.getRequestContext().deliver(listener -> listener.onError(error));
        }
    }

    private static AuthorizeRequest take() {
        AuthorizeRequest request = pending;
        pending = null;
        return request;
    }

    private static ArrayList<String> names(List<Scope> scopes) {
        ArrayList<String> names = new ArrayList<>();
        for (Scope scope : scopes) {
            names.add(scope.getName());
        }
        return names;
    }
}
