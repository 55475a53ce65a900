/*
 * Collects what a transaction execution request needs and hands itself to MasterMessage on build.
 * Its constructors cover the combinations used by DeviceRequestBuilder and RootRequestBuilder:
 * device-scoped runs with parameters and mode, device-scoped runs by session identifier, and
 * device-less runs with account parameters, either by parameters or by session. Any field a
 * constructor does not set stays null, except transactionMode, and processParameters can be added
 * afterwards.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.sydatra.payserver.bridge.model.message.MasterMessage;

/**
 *  Represents an interface to make the api more readable
 */
public class ExecuteTransactionRequestBuilder implements DeviceRequestBuilderInteraction {
    private String device;
    private String tag;
    private String referencedTag;
    private String sessionIdentifier;
    /**
     * Stays ONLINE for every constructor except the five-argument one, which overwrites it with
     * whatever mode it receives, including null.
     */
    private TransactionMode transactionMode = TransactionMode.ONLINE;
    private TransactionParameters transactionParameters;
    private TransactionProcessParameters processParameters;
    private AccountParameters accountParameters;

    /**
     * Leaves referencedTag, sessionIdentifier and accountParameters null; the choice between this
     * and the three-String constructor depends on the static type of the third argument.
     */
    public ExecuteTransactionRequestBuilder(String device,
                                            String tag,
                                            TransactionParameters transactionParameters) {
        this.device = device;
        this.tag = tag;
        this.transactionParameters = transactionParameters;
    }

    public ExecuteTransactionRequestBuilder(String device,
                                            String tag,
                                            String referencedTag,
                                            TransactionParameters transactionParameters,
                                            TransactionMode transactionMode) {
        this.device = device;
        this.tag = tag;
        this.referencedTag = referencedTag;
        this.transactionParameters = transactionParameters;
        this.transactionMode = transactionMode;
    }

    /**
     * Used for session-based runs on a device; transactionParameters stays null and mode stays
     * ONLINE.
     */
    public ExecuteTransactionRequestBuilder(String device,
                                            String tag,
                                            String sessionIdentifier) {
        this.device = device;
        this.tag = tag;
        this.sessionIdentifier = sessionIdentifier;
    }

    /**
     * Optional step that can follow any constructor; a second call replaces the earlier value, and
     * it returns this for chaining.
     */
    public ExecuteTransactionRequestBuilder processParameters(TransactionProcessParameters processParameters) {
        this.processParameters = processParameters;
        return this;
    }

    /**
     * Sets no device, so getDevice returns null and ResourcePathUtil yields an empty path for the
     * resulting request.
     */
    public ExecuteTransactionRequestBuilder(String tag,
                                            String referencedTag,
                                            TransactionParameters transactionParameters,
                                            AccountParameters accountParameters) {
        this.tag = tag;
        this.referencedTag = referencedTag;
        this.transactionParameters = transactionParameters;
        this.accountParameters = accountParameters;
    }

    /**
     * Session counterpart of the constructor above: sessionIdentifier takes the place of
     * transactionParameters, the device stays null and mode stays ONLINE.
     */
    public ExecuteTransactionRequestBuilder(String tag,
                                            String referencedTag,
                                            String sessionIdentifier,
                                            AccountParameters accountParameters) {
        this.tag = tag;
        this.referencedTag = referencedTag;
        this.sessionIdentifier = sessionIdentifier;
        this.accountParameters = accountParameters;
    }

    public MasterMessage build() {
        return new MasterMessage(this);
    }

    @Override
    public String getDevice() {
        return device;
    }

    public String getTag() {
        return tag;
    }

    public String getSessionIdentifier() {
        return sessionIdentifier;
    }

    public TransactionMode getTransactionMode() {
        return transactionMode;
    }

    public TransactionParameters getTransactionParameters() {
        return transactionParameters;
    }

    public TransactionProcessParameters getProcessParameters() {
        return processParameters;
    }

    public AccountParameters getAccountParameters() {
        return accountParameters;
    }

    public String getReferencedTag() {
        return referencedTag;
    }
}
