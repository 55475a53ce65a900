package io.mpos.accounts.listeners;

import io.mpos.errors.MposError;

/**
 * The {@link LoginListener} is used for the backend login result.
 */
public interface LoginListener {
    /**
     * Signals a successful login in the Backend.
     * @param merchantShortcode The merchant's Backend shortcode.
     * @param token An authenticated token that can be used for authenticating the merchant in subsequent requests.
     * @param username The user who logged in.
     */
    public void onLoginSuccessful(String merchantShortcode, String token, String username);

    /**
     * Signals a failed login in the Backend.
     * @param username The user who tried to log in.
     * @param errorCode The error why the login failed.
     */
    public void onLoginFailure(String username, MposError errorCode);
}
