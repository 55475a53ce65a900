/*
 * Fluent builder for requests aimed at one device. tag and referenceTag are set first, and then an
 * action method copies the current values into a specialised builder. Values are copied at that
 * moment, so calling tag after an action method does not change the builder it already returned.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.request.startscan.StartScanRequestParameters;

/**
 *  Represents an interface to make the api more readable
 */
public class DeviceRequestBuilder {
    private String device;
    private String tag;
    private String referenceTag;

    public DeviceRequestBuilder(String device) {
        this.device = device;
    }

    public DeviceRequestBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public DeviceRequestBuilder referenceTag(String referencedTag) {
        this.referenceTag = referencedTag;
        return this;
    }

    /**
     * Resolves to the three-String constructor, so the result carries a session identifier but no
     * transaction parameters or referenced tag, and it keeps the default ONLINE mode.
     */
    public ExecuteTransactionRequestBuilder executeTransaction(String sessionIdentifier) {
        return new ExecuteTransactionRequestBuilder(
                device,
                tag,
                sessionIdentifier);
    }

    public ExecuteTransactionRequestBuilder executeTransaction(TransactionParameters transactionParameters, TransactionMode transactionMode) {
        return new ExecuteTransactionRequestBuilder(
                device,
                tag,
                referenceTag,
                transactionParameters,
                transactionMode);
    }

    /**
     * Unlike the overload above, this one does not pass the device, so the built request's
     * getDevice returns null and its resource path is empty.
     */
    public ExecuteTransactionRequestBuilder executeTransaction(TransactionParameters transactionParameters, AccountParameters accountParameters) {
        return new ExecuteTransactionRequestBuilder(
                tag,
                referenceTag,
                transactionParameters,
                accountParameters);
    }

    /**
     * Forwards only tag, referenceTag and the ABORT_OPERATION_REQUEST type; the device is not
     * passed.
     */
    public GenericEmptyRequestBuilder abortOperation() {
        return new GenericEmptyRequestBuilder(
                tag,
                referenceTag,
                MessageType.ABORT_OPERATION_REQUEST);
    }

    public StartScanRequestBuilder startScan(StartScanRequestParameters startScanRequestParameters) {
        return new StartScanRequestBuilder(
                tag,
                device,
                startScanRequestParameters);
    }

}
