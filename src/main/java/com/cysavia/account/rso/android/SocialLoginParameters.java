/*
 * Carries the platform code, Google OAuth id and scopes inside the login intent.
 */
package com.cysavia.account.rso.android;

import java.io.Serializable;

/**
 * A structure to contain social login parameters.
 */
public class SocialLoginParameters implements Serializable
{
    /**
     * Compared in SocialLoginActivity: 1 is Google, 2 is Facebook.
     */
    int platform;
    String googleTokenOAuthId;
    String[] scopes;

    public SocialLoginParameters(int platformType, String oauthId, String[] permissions)
    {
        platform = platformType;
        googleTokenOAuthId = oauthId;
        this.scopes = permissions;
    }
}
