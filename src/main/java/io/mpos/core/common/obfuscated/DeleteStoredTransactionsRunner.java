/*
 * Deletes the stored transactions through the provider and passes the result on to a listener via
 * the platform event dispatcher. A null error means success, and on failure the provider's error
 * is passed on. The dispatcher comes from the provider's platform toolkit when the object is
 * built, and start sends the one request.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactionprovider.DeleteStoredTransactionsListener;

public class DeleteStoredTransactionsRunner {

    private final DefaultProvider provider;
    private final EventDispatcher eventDispatcher;
    private final DeleteStoredTransactionsListener listener;

    public DeleteStoredTransactionsRunner(Provider provider, DeleteStoredTransactionsListener listener) {
        // The cast requires a DefaultProvider, which also supplies the dispatcher used for
        // delivery.
        this.provider = (DefaultProvider) provider;
        this.listener = listener;
        this.eventDispatcher = ((DefaultProvider) provider).getPlatformToolkit().getEventDispatcher();
    }

    public void start() {
        provider.deleteStoredTransactions(new ResultCallback<Void>() {
            public void notifySuccess() {
                notifyCompleted(null);
            }

            @Override
            public void onFailure(MposError error) {
                // The failure is passed through unchanged as the listener's error argument.
                notifyCompleted(error);
            }

            @Override
            public void onSuccess(Void extraInfo) {
                notifySuccess();
            }
        });
    }

    private void notifyCompleted(MposError error) {
        // Delivery goes through the dispatcher, so onCompleted runs when the dispatcher fires it.
        eventDispatcher.fire(() -> {
            listener.onCompleted(error);
        });
    }
}
