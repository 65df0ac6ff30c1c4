/*
 * Signs the user out through the Login With Amazon authorization manager and reports the outcome
 * to native code through one of two JNI callbacks, passing back the caller's native pointer.
 */
package com.cysavia.primegaming;

import android.content.Context;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;

public class Logout {
    private static final String TAG = Logout.class.getName();

    public static void logout(final long ptr, final Context context) {
        try {
            Log.v(TAG, "logout");
            AuthorizationManager.signOut(
                    context,
                    new Listener<Void, AuthError>() {
                        @Override
                        public void onSuccess(Void ignore) {
                            Log.v(TAG, "onSuccess");
                            onLogoutSuccess(ptr);
                        }

                        @Override
                        public void onError(AuthError authError) {
                            Log.v(TAG, "onError");
                            // The category ordinal and the type value let native code tell
                            // AuthError kinds apart; both are zero on the exception path below.
                            onLogoutError(ptr, ErrorCodes.kErrGeneric, authError.getCategory().ordinal(), authError.getType().value());
                        }
                    }
            );
        } catch (Exception e) {
            Log.v(TAG, "Exception during Logout.logout()", e);
            // An exception thrown while starting sign-out is reported as a generic error with zero
            // category and type.
            onLogoutError(ptr, ErrorCodes.kErrGeneric, 0, 0);
        }
    }

    static native void onLogoutError(long ptr, int error, int cat, int type);

    static native void onLogoutSuccess(long ptr);
}
