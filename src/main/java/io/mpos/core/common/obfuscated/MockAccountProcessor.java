/*
 * Simulates account login and password reset without contacting anything: each call schedules a
 * background task that reports success to the given listener and ignores every other argument.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.shared.processors.AbstractAccountProcessor;
import io.mpos.shared.processors.listener.AccountProcessorLoginListener;
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener;

import java.util.concurrent.Callable;

public class MockAccountProcessor implements AbstractAccountProcessor {

    @Override
    public void login(String applicationIdentifier, String username, String password, final AccountProcessorLoginListener loginListener) {
        // The listener is called from a Bolts background thread, possibly after login has already
        // returned, rather than on the caller's thread.
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                // No credential check happens; any input, including a null username or password,
                // gets the same fixed merchant identifier and secret key.
                loginListener.success("mock-merchantIdentifier","mock-merchantSecretKey");
                return null;
            }
        });
    }

    @Override
    public void requestPasswordReset(String applicationIdentifier, String username, final AccountProcessorPasswordResetRequestListener resetPasswordListener) {
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                resetPasswordListener.success();
                return null;
            }
        });
    }
}
