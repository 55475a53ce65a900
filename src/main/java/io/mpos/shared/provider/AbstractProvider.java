/*
 * Provides the shared base for payment providers: the constructor takes the event dispatcher,
 * device locale, assets loader and localization toolbox from the PlatformToolkit and creates an
 * in-memory whitelist cache. Every add and remove listener call is forwarded to one
 * InternalEventQueue, which hardReset later resets. The transaction and accessory processors,
 * configurations and receipt fields are not assigned here, so subclasses must set them before
 * their getters are used. setLocale rebuilds the receipt localization and receipt generator from
 * the static sLocale, and sLocale is shared by every provider instance.
 */
package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.AccessoryOperations;
import io.mpos.core.common.obfuscated.TransactionOperations;
import io.mpos.core.common.obfuscated.ReceiptParameters;
import io.mpos.core.common.obfuscated.ReceiptGenerator;
import io.mpos.core.common.obfuscated.ReceiptLocalizationLoader;
import io.mpos.core.common.obfuscated.ReceiptProvider;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SettableLocalizationToolbox;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderWithServerSubsystem;
import io.mpos.provider.listener.AbortTransactionListener;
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
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.cache.WhitelistMemoryCache;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.processors.OfflineTransactionProcessor;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.provider.listener.InternalEventQueue;
import io.mpos.shared.receipt.ReceiptLocalization;
import io.mpos.transactions.TransactionAction;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for common functions for Providers of different modes.
 */
public abstract class AbstractProvider implements ProviderWithServerSubsystem {

	private final static String DEFAULT_LOGGER_KEY = "DEFAULT_LOGGER";

	/**
	 * Starts empty; subclasses add the actions they support, and getSupportedActions hands out
	 * this same mutable EnumSet, not a copy.
	 */
	protected EnumSet<TransactionAction> mSupportedActions = EnumSet.noneOf(TransactionAction.class);
	protected ProviderMode mProviderMode;
	/**
	 * Wrapped with Collections.synchronizedSet so single add and remove calls from different
	 * threads do not corrupt it; iteration still needs a lock on the set itself.
	 */
	protected final Set<Accessory> mAccessories = Collections.synchronizedSet(new HashSet<Accessory>());
	protected SettableLocalizationToolbox mLocalizationToolbox;
	protected PlatformToolkit mPlatformToolkit;
	/**
	 * These processors and the configuration fields below are never assigned in this class, so
	 * they stay null until a subclass sets them.
	 */
	protected OnlineTransactionProcessor mTransactionProcessor;
	protected OfflineTransactionProcessor mOfflineTransactionProcessor;
	protected AccessoryOperations mAccessoryProcessor;
	protected AccessoryOperations mOfflineAccessoryProcessor;
	protected TransactionOperations mTransactionQueryProcessor;
	protected TransactionOperations mOfflineTransactionQueryProcessor;
	protected WhitelistCache mWhitelistCache;
	protected OnlineConfiguration mOnlineConfiguration;
	protected OfflineConfiguration mOfflineConfiguration;
	protected InternalEventQueue mInternalEventQueue;
	protected ReceiptLocalization receiptLocalization;
	protected ReceiptProvider mReceiptFactory;
	protected ReceiptParameters receiptParameters;
	/**
	 * Static, so a locale set through one provider, or by constructing another one, changes the
	 * value every provider and getLocale see.
	 */
	public static Locale sLocale;


	/**
	 * The toolkit must supply a non-null event dispatcher, device information, assets loader and
	 * localization toolbox; otherwise construction fails.
	 */
	public AbstractProvider(PlatformToolkit platformToolkit) throws MposRuntimeException {
		mInternalEventQueue = new InternalEventQueue(platformToolkit.getEventDispatcher());
		sLocale = platformToolkit.getDeviceInformation().getLocale();

		// AssetsHandler must be initialised here, because setLocale later reads
		// AssetsHandler.getInstance() to load the receipt localization.
		AssetsHandler.init(platformToolkit.getAssetsLoader());
		mLocalizationToolbox = platformToolkit.getLocalizationToolbox();
		mPlatformToolkit = platformToolkit;
		// The cache is passed twenty times Helper.MILLISECONDS_PER_MINUTE as its single argument.
		mWhitelistCache = new WhitelistMemoryCache(Helper.MILLISECONDS_PER_MINUTE * 20);
	}

	/**
	 * Left to each provider mode to decide how a disconnected accessory affects its own state.
	 */
	public abstract void internalReactToAccessoryDisconnect(AbstractAccessory abstractAccessory);

	@Override
	public EnumSet<TransactionAction> getSupportedActions() {
		return mSupportedActions;
	}

	@Override
	public void setLocale(@NotNull Locale locale) {
		// The @NotNull annotation is not enforced at runtime, so a null locale is rejected
		// explicitly with PARAMETER_INVALID before any state changes.
		if (locale == null) {
			throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "locale should not be null");
		}
		// sLocale is assigned first, because the loader and the ReceiptGenerator on the next lines
		// both read it.
		sLocale = locale;
		receiptLocalization = new ReceiptLocalizationLoader(AssetsHandler.getInstance()).loadReceiptLocalization(sLocale);
		// The generator takes mOfflineConfiguration as it is at this call, so a configuration
		// assigned after setLocale only takes effect on the next setLocale call.
		mReceiptFactory = new ReceiptGenerator(sLocale, receiptLocalization, mOfflineConfiguration);
		// The localization toolbox and receiptParameters are updated last, so they receive the
		// same locale as the rebuilt receipt objects.
		mLocalizationToolbox.setLocale(locale);
		receiptParameters.setLocale(locale);
	}

	@Override
	public ProviderMode getProviderMode() {
		return mProviderMode;
	}

	@Override
    public Set<Accessory> getAccessories() {
        // The lock only covers reading the field; callers get the live synchronized set and must
        // hold its monitor while iterating over it.
        synchronized(mAccessories) {
            return mAccessories;
        }
    }

	@Override
	public LocalizationToolbox getLocalizationToolbox() {
		return mLocalizationToolbox;
	}

	/**
	 * Returns the static value, which may have been set by another provider instance.
	 */
	public Locale getLocale() {
		return sLocale;
	}

	public ReceiptLocalization getReceiptLocalization() {
		return receiptLocalization;
	}

	public PlatformToolkit getPlatformToolkit() {
		return mPlatformToolkit;
	}

	public OnlineTransactionProcessor getTransactionProcessor() {
		return mTransactionProcessor;
	}

	public OfflineTransactionProcessor getOfflineTransactionProcessor() {
		return mOfflineTransactionProcessor;
	}

	public AccessoryOperations getAccessoryProcessor() {
		return mAccessoryProcessor;
	}

	/**
	 * Set semantics apply, so adding an accessory already present leaves the set unchanged.
	 */
	protected void addAccessory(Accessory accessory) {
        this.mAccessories.add(accessory);
    }

    protected void removeAccessory(Accessory accessory) { this.mAccessories.remove(accessory); }

	public OnlineConfiguration getOnlineConfiguration() {
		return mOnlineConfiguration;
	}

	//region ProviderListener

	@Override
	public void addTransactionListener(TransactionListener transactionListener) {
		// A null listener is rejected here rather than being stored in the event queue.
		if (transactionListener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}

		mInternalEventQueue.addTransactionListener(transactionListener);
	}

	@Override
	public void removeTransactionListener(TransactionListener transactionListener) {
		// Removal does no null check; the argument goes to the event queue unchanged.
		mInternalEventQueue.removeTransactionListener(transactionListener);
	}

	@Override
	public void addTransactionRegisterListener(TransactionRegisterListener transactionRegisterListener) {
		if (transactionRegisterListener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}

		mInternalEventQueue.addTransactionRegisterListener(transactionRegisterListener);
	}

	@Override
	public void removeTransactionRegisterListener(TransactionRegisterListener transactionRegisterListener) {
		mInternalEventQueue.removeTransactionRegisterListener(transactionRegisterListener);
	}

	@Override
	public void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}

		mInternalEventQueue.addTransactionLookupWithSessionIdentifierListener(listener);
	}

	@Override
	public void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
		mInternalEventQueue.removeTransactionLookupWithSessionIdentifierListener(listener);
	}

	@Override
	public void addTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}

		mInternalEventQueue.addTransactionLookupWithTransactionIdentifierListener(listener);
	}

	@Override
	public void removeTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
		mInternalEventQueue.removeTransactionLookupWithTransactionIdentifierListener(listener);
	}

	@Override
	public void addTransactionRefundListener(RefundTransactionListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}

		mInternalEventQueue.addTransactionRefundListener(listener);
	}

	@Override
	public void removeTransactionRefundListener(RefundTransactionListener listener) {
		mInternalEventQueue.removeTransactionRefundListener(listener);
	}

	public void addTransactionVoidingListener(AbortTransactionListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}

		mInternalEventQueue.addTransactionVoidingListener(listener);
	}

	public void removeTransactionVoidingListener(AbortTransactionListener listener) {
		mInternalEventQueue.removeTransactionVoidingListener(listener);
	}

	@Override
	public void addCaptureTransactionListener(CaptureTransactionListener listener) {
		// From here on the add methods do no null check, so a null listener is passed to the queue
		// unchanged.
		mInternalEventQueue.addCaptureTransactionListener(listener);
	}

	@Override
	public void removeCaptureTransactionListener(CaptureTransactionListener listener) {
		mInternalEventQueue.removeCaptureTransactionListener(listener);
	}

	@Override
	public void addAccessoryConnectionStateListener(AccessoryConnectionStateListener accessoryConnectionStateListener) {
		if (accessoryConnectionStateListener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}

		mInternalEventQueue.addAccessoryConnectionStateListener(accessoryConnectionStateListener);
	}

	@Override
	public void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener accessoryConnectionStateListener) {
		mInternalEventQueue.removeAccessoryConnectionStateListener(accessoryConnectionStateListener);
	}

	@Override
	public void addAccessoryUpdateListener(AccessoryUpdateListener accessoryUpdateListener) {
		if (accessoryUpdateListener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}

		mInternalEventQueue.addAccessoryUpdateListener(accessoryUpdateListener);
	}

	@Override
	public void removeAccessoryUpdateListener(AccessoryUpdateListener accessoryUpdateListener) {
		mInternalEventQueue.removeAccessoryUpdateListener(accessoryUpdateListener);
	}

	@Override
	public void addAccessoryProvisionListener(AccessoryProvisionListener accessoryProvisionListener) {
		if (accessoryProvisionListener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}

		mInternalEventQueue.addAccessoryProvisionListener(accessoryProvisionListener);
	}

	@Override
	public void removeAccessoryProvisionListener(AccessoryProvisionListener accessoryProvisionListener) {
		mInternalEventQueue.removeAccessoryProvisionListener(accessoryProvisionListener);
	}

	@Override
	public void addAccessoryComponentListener(AccessoryComponentListener accessoryComponentListener) {
		mInternalEventQueue.addAccessoryComponentListener(accessoryComponentListener);
	}

	@Override
	public void removeAccessoryComponentListener(AccessoryComponentListener accessoryComponentListener) {
		mInternalEventQueue.removeAccessoryComponentListener(accessoryComponentListener);
	}

	@Override
	public void addProviderComponentListener(ProviderComponentListener providerComponentListener) {
		mInternalEventQueue.addProviderComponentListener(providerComponentListener);
	}

	@Override
	public void removeProviderComponentListener(ProviderComponentListener providerComponentListener) {
		mInternalEventQueue.removeProviderComponentListener(providerComponentListener);
	}

	@Override
	public void addSendCustomerReceiptListener(SendCustomerReceiptListener sendCustomerReceiptListener) {
		// Customer receipt listeners are kept by the queue under its receipt-send registration.
		mInternalEventQueue.addReceiptSendListener(sendCustomerReceiptListener);
	}

	@Override
	public void removeSendCustomerReceiptListener(SendCustomerReceiptListener sendCustomerReceiptListener) {
		mInternalEventQueue.removeReceiptSendListener(sendCustomerReceiptListener);
	}

	@Override
	public void addQueryTransactionsListener(QueryTransactionsListener queryTransactionsListener) {
		mInternalEventQueue.addQueryTransactionsListener(queryTransactionsListener);
	}

	@Override
	public void removeQueryTransactionsListener(QueryTransactionsListener queryTransactionsListener) {
		mInternalEventQueue.removeQueryTransactionsListener(queryTransactionsListener);
	}

	@Override
	public void addTipAdjustTransactionListener(TipAdjustTransactionListener listener) {
		mInternalEventQueue.addTipAdjustTransactionListener(listener);
	}

	@Override
	public void removeTipAdjustTransactionListener(TipAdjustTransactionListener listener) {
		mInternalEventQueue.removeTipAdjustTransactionListener(listener);
	}

	@Override
	public void addIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener listener) {
		mInternalEventQueue.addIncrementalAuthorizationTransactionListener(listener);
	}

	@Override
	public void removeIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener listener) {
		mInternalEventQueue.removeIncrementalAuthorizationTransactionListener(listener);
	}

	//endregion

	public void hardReset() {
		// Only the event queue is reset; accessories, locale, receipt objects and supported
		// actions keep their current values.
		mInternalEventQueue.reset();
	}

}
