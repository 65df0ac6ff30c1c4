// Stand-in for Login with Amazon's authorize listener (com.amazon.identity.auth.device.api.authorization.AuthorizeListener):
// registered on a RequestContext, it hears the sign-in page's answer when the activity resumes.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public abstract class AuthorizeListener implements Listener<AuthorizeResult, AuthError> {
    public abstract void onCancel(AuthCancellation cancellation);
}
