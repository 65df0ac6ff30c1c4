// Stand-in for Login with Amazon's profile scopes (com.amazon.identity.auth.device.api.authorization.ProfileScope).
package com.amazon.identity.auth.device.api.authorization;

public final class ProfileScope {
    private ProfileScope() {
    }

    public static Scope userId() {
        return ScopeFactory.scopeNamed("profile:user_id");
    }
}
