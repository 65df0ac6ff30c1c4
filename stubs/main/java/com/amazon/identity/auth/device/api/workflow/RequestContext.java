// Stand-in for Login with Amazon's request context (com.amazon.identity.auth.device.api.workflow.RequestContext):
// holds the activity's AuthorizeListener; an answer of the sign-in page waits here until the activity
// resumes, and onResume (main thread) hands it to the listener.
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.function.Consumer;

public final class RequestContext {
    private final Activity activity;
    private AuthorizeListener listener;
    private Consumer<AuthorizeListener> answer;

    private RequestContext(Activity activity) {
        this.activity = activity;
    }

    public static RequestContext create(Activity activity) {
        return new RequestContext(activity);
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        Consumer<AuthorizeListener> pending;
        synchronized (this) {
            if (answer == null || listener == null) {
                return;
            }
            pending = answer;
            answer = null;
        }
        pending.accept(listener);
    }

    /** Stand-in plumbing: the activity the sign-in page is opened from. */
    public Activity getActivity() {
        return activity;
    }

    /** Stand-in plumbing: keeps the page's answer for the next onResume. */
    public synchronized void deliver(Consumer<AuthorizeListener> answer) {
        this.answer = answer;
    }
}
