// Stand-in for Login with Amazon's sign-in page (com.amazon.identity.auth.device.workflow.WorkflowActivity):
// the user types the access token the account answers with, or cancels (back also cancels). The answer
// goes to AuthorizationManager, which hands it to the waiting request when its activity resumes.
package com.amazon.identity.auth.device.workflow;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;

public class WorkflowActivity extends Activity {
    public static final String EXTRA_SCOPES = "com.amazon.identity.auth.device.scopes";

    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Login with Amazon\nscopes: " + getIntent().getStringArrayListExtra(EXTRA_SCOPES));
        EditText token = new EditText(this);
        token.setHint("Access token");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            answered = true;
            AuthorizationManager.answerToken(token.getText().toString());
            finish();
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(title);
        page.addView(token);
        page.addView(signIn);
        page.addView(cancel);
        setContentView(page);
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && !answered) {
            AuthorizationManager.answerCancel();
        }
        super.onDestroy();
    }
}
