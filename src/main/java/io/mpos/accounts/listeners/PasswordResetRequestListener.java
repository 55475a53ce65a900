/*
 * Callbacks reporting, by username, whether a password reset request succeeded.
 */
package io.mpos.accounts.listeners;

import io.mpos.errors.MposError;

public interface PasswordResetRequestListener {
    public void onPasswordResetRequestSuccessful(String username);
    public void onPasswordResetRequestFailure(String username, MposError errorCode);
}
