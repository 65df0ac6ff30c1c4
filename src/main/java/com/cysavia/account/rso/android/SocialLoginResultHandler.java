package com.cysavia.account.rso.android;

/**
 * Receives the outcome of a social login: a cancel, an error or a successful login.
 */
public interface SocialLoginResultHandler {
    /**
     * Called when the user backs out of the login; no token or error accompanies it.
     */
    public void onCancel();

    public void onError(String error);

    public void onLogin(String accessToken);
}
