package io.mpos.provider;

/**
 * A provider that talks to the payment backend.
 */
public interface ProviderWithServerSubsystem extends Provider {

    void registerTransaction(io.mpos.transactions.parameters.TransactionParameters transactionParameters) throws io.mpos.errors.MposRuntimeException;
}
