/*
 * Creates a new offline CHARGE transaction in memory from the given parameters, without storage or
 * network calls. registerTransaction checks the type first and the configuration second, failing
 * fast through the callback, then fills the transaction and its details and reports it
 * synchronously.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.TipAdjustStatus;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

public class RegisterOfflineService {

    private final TransactionParameters parameters;
    private final Configuration configuration;
    private final ResultCallback<Transaction> callback;

    public RegisterOfflineService(TransactionParameters parameters, Configuration configuration, ResultCallback<Transaction> callback) {

        this.parameters = parameters;
        this.configuration = configuration;
        this.callback = callback;
    }

    public void registerTransaction() {

        Log.i("RegisterOfflineService", "registering transaction");

        // check if charge
        if (parameters.getType() != TransactionType.CHARGE) {

            callback.onFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "The transaction type must be CHARGE"));
            return;
        }
        // check configuration
        if (configuration == null || !configuration.isConfigured()) {

            callback.onFailure(new DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING, "The configuration token is missing. Synchronize the SDK configuration and try again"));
            return;
        }

        IdentifierGenerator identifierGenerator = new IdentifierGenerator();
        DefaultTransaction transaction = new DefaultTransaction(parameters.getAmount(), parameters.getCurrency(), parameters.getType());
        // A 32-character dashless identifier from IdentifierGenerator.
        transaction.setIdentifier(identifierGenerator.newIdentifier());
        transaction.setAutoCapture(true);
        transaction.setSubject(parameters.getSubject());
        transaction.setCustomIdentifier(parameters.getCustomIdentifier());
        transaction.setStatementDescriptor(parameters.getStatementDescriptor());
        // Creation time is the local clock in milliseconds.
        transaction.setCreatedTimestamp(System.currentTimeMillis());
        // Offline mode, starting at INITIALIZED; the status details code set below records that it
        // was initialized locally.
        transaction.setMode(TransactionMode.OFFLINE);
        transaction.setStatus(TransactionStatus.INITIALIZED);

        // The cast requires the transaction's details to be DefaultTransactionDetails.
        DefaultTransactionDetails details = (DefaultTransactionDetails) transaction.getDetails();
        details.setIncludedTipAmount(parameters.getIncludedTipAmount());
        details.setApplicationFee(parameters.getApplicationFee());
        details.setMetadata(parameters.getMetadata());

        // Offline transactions are created with tip adjustment marked NOT_ADJUSTABLE.
        details.setTipAdjustStatus(TipAdjustStatus.NOT_ADJUSTABLE);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.INITIALIZED_LOCALLY);

        // Nothing is stored here; the caller receives the only reference to the new transaction.
        callback.onSuccess(transaction);
    }

}
