package com.cysavia.primegaming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

/**
 * This class is responsible for logging users in using the Login With Amazon (LWA) SDK for Android.  Upon
 * successfully authenticating users, this class will retrieve LWA tokens and forward them to the C++ code.
 * The class also links a listener to the C++ code via JNI so that it can be notified of login successes and errors.
 */
public class LoginActivity extends Activity {
    private static final String TAG = LoginActivity.class.getName();
    private static final String PTR = "ptr";
    /**
     * These scopes are requested both when authorizing and when fetching the token, so both lists
     * must stay identical.
     */
    private static final Scope[] SCOPES = {ProfileScope.userId(), ScopeFactory.scopeNamed("prime:benefit_status")};
    /**
     * Stays null if the activity finishes in restoreState because there were no extras, and the
     * callbacks then unbox it when they report.
     */
    private Long mPtr = null;
    private RequestContext requestContext;

    /**
     * Starts the LoginActivity so that it can retrieve LWA tokens, which it then forwards to the C++
     * code via JNI.
     * @param  ptr        The native pointer passed back to the C++ callbacks.
     * @param  context    The context used to start the activity.
     */
    static void launch(long ptr, Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Needed because the caller may pass a non-activity context, and starting an activity from
        // one requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PTR, ptr);
        Log.v(TAG, "Launching LoginActivity - Login");
        context.startActivity(intent);
    }

    /**
     * Invoked on LoginActivity creation and starts the process of retrieval LWA tokens.
     * @param savedInstanceState can be null or non-null depending on whether or not we've persisted the
     *                           state from the previous launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");

        // A fresh launch reads the pointer from the intent extras, while a recreated activity
        // reads it from the saved state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            restoreState(getIntent().getExtras());
        } else {
            restoreState(savedInstanceState);
        }

        // Called even when restoreState has already called finish, since finish does not stop
        // onCreate from running on.
        login();
    }

    /**
     * Initiates the workflow for obtaining LWA tokens for the user.  Once retrieved, the method posts
     * events to the C++ code via JNI.
     */
    private void login() {
        try {
            // The context must exist before onResume runs, because onResume forwards to it without
            // a null check.
            requestContext = RequestContext.create(this);
            requestContext.registerListener(new AuthorizeListener() {
                @Override
                public void onSuccess(AuthorizeResult authorizeResult) {
                    // A successful authorize yields no token here, so a second request fetches it
                    // using the same scopes.
                    AuthorizationManager.getToken(
                            LoginActivity.this,
                            SCOPES,
                            new Listener<AuthorizeResult, AuthError>() {
                                @Override
                                public void onSuccess(AuthorizeResult result) {
                                    final String accessToken = result.getAccessToken();
                                    if (accessToken != null) {
                                        onLoginSuccess(mPtr, accessToken);
                                    } else {
                                        // A success without a token is reported as an error, so
                                        // native code always gets a token or an error code.
                                        onLoginError(mPtr, ErrorCodes.kErrNoAccessToken, 0, 0);
                                    }
                                    finish();
                                }

                                @Override
                                public void onError(AuthError authError) {
                                    // The category is sent as its enum ordinal, so reordering the
                                    // SDK enum would change the number native code receives.
                                    onLoginError(mPtr, ErrorCodes.kErrGeneric, authError.getCategory().ordinal(), authError.getType().value());
                                    finish();
                                }
                            });
                }

                @Override
                public void onError(AuthError authError) {
                    Log.v(TAG, "AuthorizeListener > onError");
                    onLoginError(mPtr, ErrorCodes.kErrGeneric, authError.getCategory().ordinal(), authError.getType().value());
                    finish();
                }

                @Override
                public void onCancel(AuthCancellation cancellation) {
                    Log.v(TAG, "AuthorizeListener > onCancel");
                    onLoginError(mPtr, ErrorCodes.kErrLoginCancelled, 0, 0);
                    finish();
                }
            });
            final AuthorizeRequest authRequest = new AuthorizeRequest.Builder(requestContext)
                    .addScopes(LoginActivity.SCOPES)
                    .build();
            // Results come back asynchronously through the listener registered on requestContext
            // above.
            AuthorizationManager.authorize(authRequest);
        } catch (Exception e) {
            Log.v(TAG, "Exception during LoginActivity.login()", e);
            // Like the callback paths, this path finishes after reporting, so onResume is not
            // reached without a request context.
            onLoginError(mPtr, ErrorCodes.kErrGeneric, 0, 0);
            finish();
        }
    }

    /**
     * On save of instance state, persist off the native pointer.
     * @param savedInstanceState The pointer will be added to this state.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.v(TAG, "onSaveInstanceState");
        // Unboxing throws if mPtr is still null.
        savedInstanceState.putLong(LoginActivity.PTR, this.mPtr);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v(TAG, "onNewIntent");
    }

    /**
     * Let's the Amazon library handle the resume logic so we may be notified of workflow completion
     * if our application was killed during it's time in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        // Lets the SDK deliver a result to the listener when the user returns from the sign-in
        // flow, including after the process was killed.
        requestContext.onResume();
    }

    private void restoreState(Bundle state) {
        if (state == null) {
            // Without a pointer there is nowhere to report results, so the activity closes without
            // calling native code.
            finish();
        } else {
            // getLong returns 0 when the key is missing.
            mPtr = state.getLong(LoginActivity.PTR);
        }
    }

    /**
     * C++ code linked to this method via JNI.
     * Intended to be called on authentication errors.
     * @param error - error code.
     */
    static native void onLoginError(long ptr, int error, int cat, int type);

    /**
     * C++ code linked to this method via JNI.
     * Intended to be called on Authentication completion and provide a token.
     * @param token - The access token.
     */
    static native void onLoginSuccess(long ptr, String token);
}
