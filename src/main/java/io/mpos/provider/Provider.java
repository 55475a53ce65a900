/*
 * Contract for a payment provider that manages card accessories and runs transaction operations.
 * Most operations return void, and many have an add/remove listener pair whose type matches them,
 * so a caller registers a listener before starting a lookup, refund, capture, tip adjust,
 * incremental authorization, receipt or query. Accessory methods cover connecting, checking for
 * and running updates, provisioning, state refresh, cancelling a connection attempt and
 * disconnecting. Many methods declare MposRuntimeException in their signatures.
 */
package io.mpos.provider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryProvisionListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionresponse.TransactionActionResponseFactory;
import io.mpos.transactions.actionsupport.TransactionActionSupportFactory;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Locale;

public interface Provider {

    /**
     * Returned as an EnumSet of TransactionAction, so a caller can test support for a single
     * action with contains.
     */
    EnumSet<TransactionAction> getSupportedActions();

    ProviderMode getProviderMode();

    void setLocale(Locale locale);

    PaymentDetailsFactory getPaymentDetailsFactory();

    TransactionActionResponseFactory getTransactionActionResponseFactory();

    TransactionActionSupportFactory getTransactionActionSupportFactory();

    LocalizationToolbox getLocalizationToolbox();

    Collection<Accessory> getAccessories();

    /**
     * Unlike most operations here it returns a value: the Accessory that the later accessory and
     * transaction methods take as an argument.
     */
    Accessory connectToAccessory(AccessoryParameters accessoryParameters) throws MposRuntimeException;

    /**
     * Pairs with updateAccessory, which does the update; update progress is tied to
     * AccessoryUpdateListener.
     */
    void checkUpdateRequirementForAccessory(Accessory accessory) throws MposRuntimeException;

    void updateAccessory(Accessory accessory);

    void provisionAccessory(Accessory accessory);

    void updateAccessoryState(Accessory accessory);

    void disconnectFromAccessory(Accessory accessory) throws MposRuntimeException;

    /**
     * The two lookups use different keys, and each has its own listener type, added through the
     * matching add method below.
     */
    void lookupTransactionWithSessionIdentifier(String sessionIdentifier) throws MposRuntimeException;

    void lookupTransactionWithTransactionIdentifier(String transactionIdentifier) throws MposRuntimeException;

    /**
     * The only transaction start that takes an Accessory; continueTransaction and the abort
     * overloads then take the same Transaction object.
     */
    void startTransaction(Transaction transaction, Accessory accessory) throws MposRuntimeException;

    /**
     * Answers a pending action of the given type with a response, which can be built through
     * getTransactionActionResponseFactory.
     */
    void continueTransaction(Transaction transaction, TransactionAction transactionActionType, TransactionActionResponse transactionActionResponse) throws MposRuntimeException;

    /**
     * There are three abort overloads: by Transaction with or without an AbortReason, or by
     * session identifier when no Transaction object is at hand; only the last declares no
     * MposRuntimeException.
     */
    void abortTransaction(Transaction transaction) throws MposRuntimeException;

    void abortTransaction(Transaction transaction, AbortReason reason) throws MposRuntimeException;

    void abortTransaction(String sessionIdentifier, AbortReason reason);

    /**
     * The two refund entry points take the same parameter type, so the choice is made by which
     * method is called, not by the parameters.
     */
    void refundTransactionWithoutCard(TransactionParameters transactionParameters) throws MposRuntimeException;

    void refundTransaction(TransactionParameters refundParameters) throws MposRuntimeException;

    void captureTransaction(TransactionParameters captureParameters) throws MposRuntimeException;

    /**
     * Takes AccountParameters instead of an Accessory, unlike startTransaction.
     */
    void executeTransaction(Transaction transaction, AccountParameters accountParameters) throws MposRuntimeException;

    void tipAdjustTransaction(TransactionParameters tipAdjustParameters) throws MposRuntimeException;

    /**
     * Declares no MposRuntimeException, unlike the other methods that take TransactionParameters.
     */
    void incrementalAuthorizationTransaction(TransactionParameters incrementalAuthorizationParameters);

    /**
     * Takes an identifier and an address rather than a Transaction; the outcome is tied to
     * SendCustomerReceiptListener.
     */
    void sendCustomerReceiptForTransaction(String transactionIdentifier, String emailAddress) throws MposRuntimeException;

    /**
     * skip and limit are plain ints with no bounds stated here; since nothing is returned,
     * register a QueryTransactionsListener before calling.
     */
    void queryTransactions(FilterParameters filterParameters, boolean async, int skip, int limit) throws MposRuntimeException;

    /**
     * Each add has a matching remove, and removal takes the listener object that was added.
     */
    void addTransactionListener(TransactionListener listener);

    void removeTransactionListener(TransactionListener listener);

    void addTransactionRegisterListener(TransactionRegisterListener listener);

    void removeTransactionRegisterListener(TransactionRegisterListener listener);

    void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener);

    void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener);

    void addTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener);

    void removeTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener);

    /**
     * The method name reads Transaction…Refund while the type reads RefundTransaction; both refer
     * to the same listener kind.
     */
    void addTransactionRefundListener(RefundTransactionListener listener);

    void removeTransactionRefundListener(RefundTransactionListener listener);

    void addCaptureTransactionListener(CaptureTransactionListener listener);

    void removeCaptureTransactionListener(CaptureTransactionListener listener);

    void addTipAdjustTransactionListener(TipAdjustTransactionListener listener);

    void removeTipAdjustTransactionListener(TipAdjustTransactionListener listener);

    void addAccessoryConnectionStateListener(AccessoryConnectionStateListener listener);

    void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener listener);

    void addAccessoryUpdateListener(AccessoryUpdateListener listener);

    void removeAccessoryUpdateListener(AccessoryUpdateListener listener);

    void addAccessoryProvisionListener(AccessoryProvisionListener listener);

    void removeAccessoryProvisionListener(AccessoryProvisionListener listener);

    void addAccessoryComponentListener(AccessoryComponentListener listener);

    void removeAccessoryComponentListener(AccessoryComponentListener listener);

    void addProviderComponentListener(ProviderComponentListener listener);

    void removeProviderComponentListener(ProviderComponentListener listener);

    /**
     * Takes the Accessory being connected, so a pending attempt can be cancelled before
     * disconnectFromAccessory applies.
     */
    void cancelConnectToAccessory(Accessory accessory);

    void addSendCustomerReceiptListener(SendCustomerReceiptListener sendReceiptListenerListener);

    void removeSendCustomerReceiptListener(SendCustomerReceiptListener sendReceiptListenerListener);

    void addQueryTransactionsListener(QueryTransactionsListener queryTransactionsListener);

    void removeQueryTransactionsListener(QueryTransactionsListener queryTransactionsListener);

    void addIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener incrementalAuthorizationTransactionListener);

    void removeIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener incrementalAuthorizationTransactionListener);

    /**
     * Setter and getter for one ProviderOptions object; the setter replaces it as a whole.
     */
    void setProviderOptions(ProviderOptions providerOptions);

    ProviderOptions getProviderOptions();

}
