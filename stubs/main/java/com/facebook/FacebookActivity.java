// Stand-in for the Facebook SDK's login page (com.facebook.FacebookActivity): the user types the access
// token the account answers with, or cancels (back also cancels). success()/cancel()/error() build the
// activity result data LoginManager reads; tests hand them back as the activity result.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cysavia.stubs.SignInPage;

public class FacebookActivity extends Activity {
    public static final String EXTRA_TOKEN = "com.facebook.access_token";
    public static final String EXTRA_ERROR = "com.facebook.error_message";
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_APP_ID = "com.facebook.application_id";

    /** Result data of a login that granted the token (send with RESULT_OK). */
    public static Intent success(String token) {
        return new Intent().putExtra(EXTRA_TOKEN, token);
    }

    /** Result data of a cancelled login (send with RESULT_CANCELED). */
    public static Intent cancel() {
        return new Intent();
    }

    /** Result data of a failed login (send with RESULT_OK, as the SDK's page does). */
    public static Intent error(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, cancel());

        SignInPage.show(this, "Log in with Facebook\napp " + getIntent().getStringExtra(EXTRA_APP_ID)
                + "\npermissions: " + getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS),
                "Access token", "Log in", token -> {
                    setResult(RESULT_OK, success(token));
                    finish();
                });
    }
}
