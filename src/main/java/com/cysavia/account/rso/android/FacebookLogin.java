package com.cysavia.account.rso.android;

import J1.v_2;
import J1.w_2;

import android.content.Intent;

import com.facebook.AccessToken;

import j1.i_2;
import j1.k_2;
import j1.n_2;
import j1.z_2;

import java.util.Arrays;

class FacebookLogin {
    private static Boolean initialized = false;
    private static i_2 callbackManager = i_2.a_2.a();
    private static String facebookAppId = "";

    static void login(SocialLoginActivity activity, String[] loginPermissions) {
        // The SDK is set up only once. A missing app id reports an error and leaves initialized
        // false, so the next login tries again.
        if (!initialized) {
            z_2.b_2 callback = new z_2.b_2() {
                @Override
                public void onInitialized() {
                    if (z_2.E()) {
                        facebookAppId = z_2.m();
                        if (facebookAppId != null && !facebookAppId.isEmpty()) {
                            initialized = true;
                            completeLogin(activity, loginPermissions);
                        } else {
                            activity.onError("Facebook SDK not configured correctly, did not find Facebook app id");
                        }
                    } else {
                        activity.onError("Facebook SDK did not initialize");
                    }
                }
            };

            // The flag is set before initialization begins so that it is in effect when the
            // callback fires.
            z_2.V(true);
            z_2.N(activity.getApplicationContext(), callback);
        } else {
            completeLogin(activity, loginPermissions);
        }
    }

    static void completeLogin(SocialLoginActivity activity, String[] loginPermissions) {
        // The callback is registered before the login starts so that the result is delivered
        // through callbackManager.
        v_2.i().r(callbackManager, new k_2<w_2>() {
            @Override
            public void onSuccess(w_2 result) {
                activity.onLogin(AccessToken.c().l());
            }

            @Override
            public void onCancel() {
                activity.onCancel();
            }

            @Override
            public void onError(n_2 error) {
                activity.onError(error.getMessage());
            }
        });

        // clear out login session
        logout();

        // show facebook login activity
        v_2.i().m(activity, Arrays.asList(loginPermissions));
    }

    static void logout() {
        v_2.i().n();
    }

    /**
     * Results must be forwarded from the hosting activity. The callback is unregistered
     * afterwards, so each login registers it again.
     */
    static void onResult(int requestCode, int resultCode, Intent data) {
        callbackManager.a(requestCode, resultCode, data);
        v_2.i().y(callbackManager);
    }

    static String getAppId() {
        return facebookAppId;
    }
}
