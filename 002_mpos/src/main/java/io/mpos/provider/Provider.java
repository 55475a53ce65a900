/*
 * Declares what a provider offers: connecting, updating, provisioning and disconnecting
 * accessories; starting, continuing, aborting, refunding, capturing, adjusting and querying
 * transactions; and registering listeners. Apart from connectToAccessory and the getters, the
 * operations return void, so any outcome has to reach callers by another path, such as the
 * listener types added and removed in pairs here. The Accessory that connectToAccessory returns is
 * the object the accessory operations and startTransaction take back. Most operations declare
 * MposRuntimeException, but several declare none.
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
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.AbortReason;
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
	 * @return A list of {@link TransactionAction} which are supported by this
	 * {@link Provider}.
	 */
	public EnumSet<TransactionAction> getSupportedActions();

	/**
	 * @return The current execution mode in which the {@link Provider} is operated.
	 */
	public ProviderMode getProviderMode();

	/**
	 * Set the {@link Locale} of the {@link Provider}.
	 * @param locale the locale to use
	 */
	public void setLocale(Locale locale);

	/**
	 * Factories that build payment details, action responses and action-support objects for this
	 * provider; nothing here says whether repeated calls return the same instance.
	 */
	public PaymentDetailsFactory getPaymentDetailsFactory();
	public TransactionActionResponseFactory getTransactionActionResponseFactory();
	public TransactionActionSupportFactory getTransactionActionSupportFactory();

	/**
	 * The interface does not state whether this collection is a copy or reflects later connects
	 * and disconnects.
	 */
	public Collection<Accessory> getAccessories();
	public LocalizationToolbox getLocalizationToolbox();

	/**
	 * The returned Accessory is the argument later passed to the check, update, provision, state,
	 * disconnect and cancel methods and to startTransaction.
	 */
	public Accessory connectToAccessory(AccessoryParameters parameters) throws MposRuntimeException;
	public void checkUpdateRequirementForAccessory(Accessory accessory) throws MposRuntimeException;
	/**
	 * Unlike the check and disconnect calls, these three declare no exception and return nothing.
	 */
	public void updateAccessory(Accessory accessory);
	public void provisionAccessory(Accessory accessory);
	public void updateAccessoryState(Accessory accessory);
	public void disconnectFromAccessory(Accessory accessory) throws MposRuntimeException;
	
	/**
	 * The two lookups differ only by the kind of identifier, and each is matched by its own
	 * listener type below.
	 */
	public void lookupTransactionWithSessionIdentifier(String sessionIdentifier) throws MposRuntimeException;
	public void lookupTransactionWithTransactionIdentifier(String transactionIdentifier)  throws MposRuntimeException ;

	/**
	 * A transaction starts against a given accessory. Later steps pass the same BaseTransaction to
	 * continueTransaction, together with the TransactionAction being answered and its response.
	 */
	public void startTransaction(BaseTransaction transaction, Accessory accessory) throws MposRuntimeException;
	public void continueTransaction(BaseTransaction transaction, TransactionAction action,
                            TransactionActionResponse args) throws MposRuntimeException;
	/**
	 * There are three overloads: with no reason, with an AbortReason, and by identifier string.
	 * The string form needs no BaseTransaction object and is the only one that declares no
	 * exception.
	 */
	public void abortTransaction(BaseTransaction transaction) throws MposRuntimeException;
	public void abortTransaction(BaseTransaction transaction, AbortReason reason) throws MposRuntimeException;
	public void abortTransaction(String identifier, AbortReason reason);

	/**
	 * Both refund variants take TransactionParameters, and only one refund listener type is
	 * declared for them.
	 */
	public void refundTransactionWithoutCard(TransactionParameters parameters)  throws MposRuntimeException;
	public void refundTransaction(TransactionParameters parameters) throws MposRuntimeException;
	public void captureTransaction(TransactionParameters parameters) throws MposRuntimeException;
	/**
	 * The final modifiers on these parameters do not bind implementations, because Java lets an
	 * implementing method declare them non-final.
	 */
	public void executeTransaction(final BaseTransaction baseTransaction, final AccountParameters accountParameters) throws MposRuntimeException;

	public void tipAdjustTransaction(TransactionParameters parameters) throws MposRuntimeException;
    /**
     * Declares no exception, unlike its neighbours; its listener type is
     * IncrementalAuthorizationTransactionListener.
     */
    public void incrementalAuthorizationTransaction(TransactionParameters parameters);
	public void sendCustomerReceiptForTransaction(String transactionIdentifier, String emailAddress) throws MposRuntimeException;

	/**
	 * The interface puts no range on limit or offset, so zero or negative values are left to each
	 * implementation.
	 */
	public void queryTransactions(FilterParameters filterParameters, boolean sort, int limit, int offset) throws MposRuntimeException;

	/**
	 * Each listener type has a matching add and remove method. The interface does not define what
	 * happens when the same listener is added twice or when a listener that was never added is
	 * removed.
	 */
	public void addTransactionListener(TransactionListener listener);
	public void removeTransactionListener(TransactionListener listener);

	public void addTransactionRegisterListener(TransactionRegisterListener listener);
	public void removeTransactionRegisterListener(TransactionRegisterListener listener);
	
	public void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener);
	public void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener);

	public void addTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener);
	public void removeTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener);
	
	public void addTransactionRefundListener(RefundTransactionListener listener);
	public void removeTransactionRefundListener(RefundTransactionListener listener);
	
	public void addCaptureTransactionListener(CaptureTransactionListener listener);
	public void removeCaptureTransactionListener(CaptureTransactionListener listener);
	
	public void addTipAdjustTransactionListener(TipAdjustTransactionListener listener);
	public void removeTipAdjustTransactionListener(TipAdjustTransactionListener listener);
	
	public void addAccessoryConnectionStateListener(AccessoryConnectionStateListener listener);
	public void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener listener);
	
	public void addAccessoryUpdateListener(AccessoryUpdateListener listener);
	public void removeAccessoryUpdateListener(AccessoryUpdateListener listener);

	public void addAccessoryProvisionListener(AccessoryProvisionListener listener);
	public void removeAccessoryProvisionListener(AccessoryProvisionListener listener);

	public void addAccessoryComponentListener(AccessoryComponentListener listener);
	public void removeAccessoryComponentListener(AccessoryComponentListener listener);

	public void addProviderComponentListener(ProviderComponentListener listener);
	public void removeProviderComponentListener(ProviderComponentListener listener);

	/**
	 * This method is still public without the modifier, because interface methods are implicitly
	 * public.
	 */
	void cancelConnectToAccessory(Accessory accessory);

	public void addSendCustomerReceiptListener(SendCustomerReceiptListener listener);
	public void removeSendCustomerReceiptListener(SendCustomerReceiptListener listener);

	public void addQueryTransactionsListener(QueryTransactionsListener listener);
	public void removeQueryTransactionsListener(QueryTransactionsListener listener);

	public void addIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener listener);
	public void removeIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener listener);

	/**
	 * Options are set and read as one object; nothing here says whether the setter copies it or
	 * affects calls already running.
	 */
	public void setProviderOptions(ProviderOptions providerOptions);
	public ProviderOptions getProviderOptions();

}
