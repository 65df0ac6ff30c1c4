// Stand-in for Login with Amazon's sign-in page (com.amazon.identity.auth.device.workflow.WorkflowActivity):
// the user types the access token the account answers with, or cancels (back also cancels). The answer
// goes to AuthorizationManager, which hands it to the waiting request when its activity resumes.
package com.amazon.identity.auth.device.workflow;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.cysavia.stubs.SignInPage;

public class WorkflowActivity extends Activity {
    public static final String EXTRA_SCOPES = "com.amazon.identity.auth.device.scopes";

    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInPage.show(this, "Login with Amazon\nscopes: " + getIntent().getStringArrayListExtra(EXTRA_SCOPES),
                "Access token", "Sign in", token -> {
                    answered = true;
                    AuthorizationManager.answerToken(token);
                    finish();
                });
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && !answered) {
            AuthorizationManager.answerCancel();
        }
        super.onDestroy();
    }
}
