/*
 * Runs a Facebook login for a SocialLoginActivity and reports the token, a cancel or an error back
 * to it. login initializes the SDK once, asynchronously, before completeLogin registers a
 * callback, logs out any earlier session and opens the login screen. The activity must pass its
 * activity result to onResult, which hands it to the shared callback manager and then unregisters
 * the callback, so each login registers a fresh one.
 */
package com.cysavia.account.rso.android;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import android.content.Intent;

import com.facebook.AccessToken;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Arrays;

class FacebookLogin {
    /**
     * Set only after the SDK reports initialization with a non-empty app id; a failed attempt
     * leaves it false, so the next login tries again.
     */
    private static Boolean initialized = false;
    private static CallbackManager callbackManager = CallbackManager.Factory.create();
    private static String facebookAppId = "";

    static void login(SocialLoginActivity activity, String[] loginPermissions) {
        if (!initialized) {
            FacebookSdk.InitializeCallback callback = new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    if (FacebookSdk.isInitialized()) {
                        facebookAppId = FacebookSdk.getApplicationId();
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

            FacebookSdk.setAutoInitEnabled(true);
            // The callback runs once initialization finishes, and only then does the login go on
            // or fail.
            FacebookSdk.sdkInitialize(activity.getApplicationContext(), callback);
        } else {
            completeLogin(activity, loginPermissions);
        }
    }

    static void completeLogin(SocialLoginActivity activity, String[] loginPermissions) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The token is read from the SDK's current access token rather than from the
                // result itself.
                activity.onLogin(AccessToken.getCurrentAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                activity.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                activity.onError(error.getMessage());
            }
        });

        // clear out login session
        logout();

        // show facebook login activity
        LoginManager.getInstance().logIn(activity, Arrays.asList(loginPermissions));
    }

    static void logout() {
        LoginManager.getInstance().logOut();
    }

    static void onResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        LoginManager.getInstance().unregisterCallback(callbackManager);
    }

    /**
     * Empty until the first successful initialization stores the SDK's application id.
     */
    static String getAppId() {
        return facebookAppId;
    }
}
