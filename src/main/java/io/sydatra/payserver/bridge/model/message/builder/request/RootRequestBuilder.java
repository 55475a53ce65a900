/*
 * Fluent builder for requests not bound to a device. tag and referenceTag are set first, and each
 * action method then copies the current values into a new specialised builder, so calling tag
 * after an action method does not affect that builder. Only executeTransaction, abortOperation and
 * submitSignature carry the referenced tag; the other actions take the tag alone.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.sydatra.payserver.bridge.model.message.MessageType;

public class RootRequestBuilder {
    private String tag;
    private String referencedTag;

    /**
     * Returns this, so tag and referenceTag can be chained in either order before the action call.
     */
    public RootRequestBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public RootRequestBuilder referenceTag(String referencedTag) {
        this.referencedTag = referencedTag;
        return this;
    }

    public LoginMerchantRequestBuilder loginMerchant(ProviderMode providerMode, String merchantIdentifier, String merchantSecret) {
        return new LoginMerchantRequestBuilder(
                tag,
                providerMode,
                merchantIdentifier,
                merchantSecret);
    }

    public GetDevicesRequestBuilder getDevices() {
        return new GetDevicesRequestBuilder(tag);
    }

    public GetTransactionRequestBuilder getTransaction(String identifier, TransactionMode transactionMode) {
        return new GetTransactionRequestBuilder(tag, identifier, transactionMode);
    }

    /**
     * The no-argument form leaves filter and mode null on the query builder.
     */
    public QueryTransactionsRequestBuilder queryTransactions() {
        return new QueryTransactionsRequestBuilder(tag);
    }

    public QueryTransactionsRequestBuilder queryTransactions(FilterParameters filterParameters, TransactionMode transactionMode) {
        return new QueryTransactionsRequestBuilder(tag, filterParameters, transactionMode);
    }

    public AmendTransactionRequestBuilder amendTransaction(TransactionMode transactionMode, TransactionParameters transactionParameters) {
        return new AmendTransactionRequestBuilder(tag, transactionMode, transactionParameters);
    }

    /**
     * Both executeTransaction overloads use the device-less constructors, so the request has no
     * device and ResourcePathUtil returns an empty path.
     */
    public ExecuteTransactionRequestBuilder executeTransaction(TransactionParameters transactionParameters, AccountParameters accountParameters) {
        return new ExecuteTransactionRequestBuilder(tag, referencedTag, transactionParameters, accountParameters);
    }

    public ExecuteTransactionRequestBuilder executeTransaction(String sessionId, AccountParameters accountParameters) {
        return new ExecuteTransactionRequestBuilder(tag, referencedTag, sessionId, accountParameters);
    }

    public SynchronizeConfigurationRequestBuilder synchronizeConfiguration() {
        return new SynchronizeConfigurationRequestBuilder(tag);
    }

    /**
     * Passes a null device explicitly, through the constructor that takes the type first;
     * referencedTag is not forwarded.
     */
    public GenericEmptyRequestBuilder deleteConfiguration() {
        return new GenericEmptyRequestBuilder(MessageType.DELETE_CONFIGURATION_REQUEST,
                null,
                tag);
    }

    public GenericEmptyRequestBuilder deleteTransactions() {
        return new GenericEmptyRequestBuilder(MessageType.DELETE_TRANSACTIONS_REQUEST,
                null,
                tag);
    }

    public SubmitTransactionsBatchRequestBuilder submitTransactionsBatch() {
        return new SubmitTransactionsBatchRequestBuilder(tag);
    }

    /**
     * Uses the tag-first constructor and forwards referencedTag along with the tag.
     */
    public GenericEmptyRequestBuilder abortOperation() {
        return new GenericEmptyRequestBuilder(
                tag,
                referencedTag,
                MessageType.ABORT_OPERATION_REQUEST);
    }

    /**
     * Forwards both tags; the signature kind and data are chosen afterwards by calling onReceipt
     * or digital on the returned builder.
     */
    public SubmitSignatureRequestBuilder submitSignature() {
        return new SubmitSignatureRequestBuilder(
                tag,
                referencedTag
        );
    }
}
