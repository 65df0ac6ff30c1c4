// Stand-in for Login with Amazon's result (com.amazon.identity.auth.device.api.authorization.AuthorizeResult).
package com.amazon.identity.auth.device.api.authorization;

public final class AuthorizeResult {
    private final String accessToken;

    public AuthorizeResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
