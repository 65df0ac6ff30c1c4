// Shared by the stand-in sign-in pages (stubs/: SignInHubActivity, FacebookActivity, WorkflowActivity):
// the plain page each shows, with a title, a field for the token the account answers with, a button
// that hands the typed token on, and a Cancel button that closes the page.
package com.cysavia.stubs;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Consumer;

public final class SignInPage {
    private SignInPage() {
    }

    public static void show(Activity activity, String title, String tokenHint, String signInText, Consumer<String> onSignIn) {
        TextView heading = new TextView(activity);
        heading.setText(title);
        EditText token = new EditText(activity);
        token.setHint(tokenHint);
        Button signIn = new Button(activity);
        signIn.setText(signInText);
        signIn.setOnClickListener(v -> onSignIn.accept(token.getText().toString()));
        Button cancel = new Button(activity);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> activity.finish());
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(heading);
        page.addView(token);
        page.addView(signIn);
        page.addView(cancel);
        activity.setContentView(page);
    }
}
