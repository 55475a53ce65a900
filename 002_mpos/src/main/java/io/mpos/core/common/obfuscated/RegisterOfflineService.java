/*
 * Builds a new offline charge transaction in memory from the caller's parameters; this code makes
 * no storage or network call. register first rejects any type other than CHARGE, then requires a
 * configured Configuration. If both checks pass, it builds an INITIALIZED, auto-capture
 * transaction with a fresh identifier and hands it to the listener synchronously. Each call makes
 * exactly one listener callback.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.SuccessFailureListener;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.TipAdjustStatus;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

public class RegisterOfflineService {

    private final TransactionParameters parameters;
    private final Configuration configuration;
    private final SuccessFailureListener<BaseTransaction> listener;

    public RegisterOfflineService(final TransactionParameters parameters,
                                  final Configuration configuration,
                                  final SuccessFailureListener<BaseTransaction> listener) {
        this.parameters = parameters;
        this.configuration = configuration;
        this.listener = listener;
    }

    public void register() {
        Log.i("RegisterOfflineService", "registering transaction");
        // The type check runs first, so a request that is not a CHARGE fails with
        // TRANSACTION_ERROR even when no configuration exists.
        if (parameters.getType() != TransactionType.CHARGE) {
            listener.onFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR,
                    "The transaction type must be CHARGE"));
            return;
        }

        // A null configuration is treated the same as an unconfigured one and yields
        // SDK_CONFIGURATION_MISSING.
        if (configuration != null && configuration.isConfigured()) {
            IdentifierGenerator identifierGenerator = new IdentifierGenerator();
            final DefaultTransaction transaction = new DefaultTransaction(parameters.getAmount(),
                    parameters.getCurrency(), parameters.getType());
            // A 32-character hex identifier from IdentifierGenerator, created on the device.
            transaction.setIdentifier(identifierGenerator.generateIdentifier());
            transaction.setAutoCapture(true);

            transaction.setSubject(parameters.getSubject());
            transaction.setCustomIdentifier(parameters.getCustomIdentifier());
            // Creation time in milliseconds since the epoch, taken from the device clock.
            transaction.setCreatedTimestamp(System.currentTimeMillis());
            transaction.setMode(TransactionMode.OFFLINE);
            transaction.setStatus(TransactionStatus.INITIALIZED);

            // Assumes the details object is a DefaultTransactionDetails; otherwise the cast throws
            // ClassCastException.
            final DefaultTransactionDetails details = (DefaultTransactionDetails) transaction.getDetails();
            details.setIncludedTipAmount(parameters.getIncludedTipAmount());
            details.setMetadata(parameters.getMetadata());
            // Offline charges are marked as not tip adjustable, so any tip has to arrive through
            // getIncludedTipAmount in the parameters.
            details.setTipAdjustStatus(TipAdjustStatus.NOT_ADJUSTABLE);

            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.INITIALIZED_LOCALLY);

            listener.onSuccess(transaction);
        } else {
            listener.onFailure(new DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING,
                    "The configuration token is missing. Synchronize the SDK configuration and try again"));
        }
    }

}
