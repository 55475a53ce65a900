/*
 * Base class for providers: it holds state that concrete providers share and sends every listener
 * registration to one InternalEventQueue. The constructor reads the platform toolkit once. It
 * takes the event dispatcher for the queue, the device locale for the static sLocale, the assets
 * loader for AssetsHandler and the localization toolbox, and it creates a whitelist memory cache.
 * setLocale later reloads the receipt localization through AssetsHandler, so it relies on the
 * constructor having initialised it first. Nothing here assigns the processors, configurations,
 * provider mode or receipt parameters, so their getters return whatever a subclass has stored, or
 * null. The add and remove listener methods forward to the queue, and hardReset resets it.
 */
package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.AbstractMockProvider;
import io.mpos.core.common.obfuscated.AbstractMockTransactionProvider;
import io.mpos.core.common.obfuscated.DefaultReceiptGenerator;
import io.mpos.core.common.obfuscated.ReceiptLocalizationLoader;
import io.mpos.core.common.obfuscated.ReceiptGenerator;
import io.mpos.core.common.obfuscated.ReceiptParameters;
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
import io.mpos.shared.errors.DefaultMposError;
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

public abstract class AbstractProvider implements ProviderWithServerSubsystem {
    private static final String DEFAULT_LOGGER_KEY = "DEFAULT_LOGGER";

    /**
     * Starts as an empty set. getSupportedActions returns this same instance, so a caller that
     * changes the returned set changes the provider's state.
     */
    protected EnumSet<TransactionAction> mSupportedActions = EnumSet.noneOf(TransactionAction.class);
    protected ProviderMode mProviderMode;
    /**
     * Final and wrapped by Collections.synchronizedSet, so single add and remove calls are
     * thread-safe. Adding an accessory that is already present leaves the set unchanged, because
     * HashSet compares with equals and hashCode.
     */
    protected final Set<Accessory> mAccessories = Collections.synchronizedSet(new HashSet<>());
    protected SettableLocalizationToolbox mLocalizationToolbox;
    protected PlatformToolkit mPlatformToolkit;

    /**
     * None of these processors, query processors, configurations or receipt objects is assigned in
     * this class; they stay null until a subclass sets them.
     */
    protected OnlineTransactionProcessor mTransactionProcessor;
    protected OfflineTransactionProcessor mOfflineTransactionProcessor;
    protected AbstractMockProvider mAccessoryProcessor;
    protected AbstractMockProvider mOfflineAccessoryProcessor;
    protected AbstractMockTransactionProvider mTransactionQueryProcessor;
    protected AbstractMockTransactionProvider mOfflineTransactionQueryProcessor;
    protected WhitelistCache mWhitelistCache;
    protected OnlineConfiguration mOnlineConfiguration;
    protected OfflineConfiguration mOfflineConfiguration;
    protected InternalEventQueue mInternalEventQueue;
    protected ReceiptLocalization receiptLocalization;
    protected ReceiptGenerator mReceiptFactory;
    protected ReceiptParameters receiptParameters;
    /**
     * Static, so all provider instances share one locale. Each constructor call and each setLocale
     * call overwrites it, and the most recent write wins for every instance.
     */
    public static Locale sLocale;

    /**
     * The order of steps matters: AssetsHandler must be initialised here before setLocale can call
     * AssetsHandler.getInstance(). Any exception raised by the toolkit accessors propagates out of
     * the constructor.
     */
    public AbstractProvider(PlatformToolkit platformToolkit) throws MposRuntimeException {
        mInternalEventQueue = new InternalEventQueue(platformToolkit.getEventDispatcher());
        sLocale = platformToolkit.getDeviceInformation().getLocale();
        AssetsHandler.init(platformToolkit.getAssetsLoader());
        this.mLocalizationToolbox = platformToolkit.getLocalizationToolbox();
        this.mPlatformToolkit = platformToolkit;
        // The cache is given 20 times Helper.MILLISECONDS_PER_MINUTE. The 20L literal keeps the
        // product in long arithmetic.
        this.mWhitelistCache = new WhitelistMemoryCache(20L * Helper.MILLISECONDS_PER_MINUTE);
    }

    @Override
    public EnumSet<TransactionAction> getSupportedActions() {
        return this.mSupportedActions;
    }

    @Override
    public void setLocale(@NotNull Locale locale) {
        // The @NotNull annotation does not stop a null at run time on its own, so this explicit
        // check turns a null into an MposRuntimeException of type PARAMETER_INVALID before any
        // state is changed.
        if (locale == null) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "locale should not be null"));
        }
        // store new locale
        sLocale = locale;
        // update reference to loaded ReceiptLocalization:
        ReceiptLocalizationLoader receiptLocalizationLoader = new ReceiptLocalizationLoader(AssetsHandler.getInstance());
        // The localization must be loaded before the receipt generator is built, because the
        // generator takes it together with the new locale and the current mOfflineConfiguration.
        // Reversing these steps would give the generator the previous localization.
        this.receiptLocalization = receiptLocalizationLoader.loadLocalization(sLocale);
        // update reference to used ReceiptFactory:
        this.mReceiptFactory = new DefaultReceiptGenerator(sLocale, receiptLocalization, this.mOfflineConfiguration);
        // update subsystems:
        this.mLocalizationToolbox.setLocale(locale);
        this.receiptParameters.setLocale(locale);
    }

    @Override
    public ProviderMode getProviderMode() {
        return mProviderMode;
    }

    @Override
    public Set<Accessory> getAccessories() {
        // This returns the live synchronized set, not a copy, so later additions and removals are
        // visible to the caller. Under the Collections.synchronizedSet contract, a caller that
        // iterates the set must hold its lock.
        synchronized (this.mAccessories) {
            return this.mAccessories;
        }
    }

    @Override
    public LocalizationToolbox getLocalizationToolbox() {
        return this.mLocalizationToolbox;
    }

    public Locale getLocale() {
        return sLocale;
    }

    public ReceiptLocalization getReceiptLocalization() {
        return receiptLocalization;
    }

    public PlatformToolkit getPlatformToolkit() {
        return this.mPlatformToolkit;
    }

    public OnlineTransactionProcessor getTransactionProcessor() { return this.mTransactionProcessor; }

    public OfflineTransactionProcessor getOfflineTransactionProcessor() { return this.mOfflineTransactionProcessor; }

    public AbstractMockProvider getAccessoryProcessor() { return this.mAccessoryProcessor; }

    protected void addAccessory(Accessory accessory) {
        this.mAccessories.add(accessory);
    }

    /**
     * Subclasses must implement this. The class itself never calls it; removeAccessory is
     * available to take the accessory out of mAccessories.
     */
    public abstract void internalReactToAccessoryDisconnect(AbstractAccessory abstractAccessory);

    protected void removeAccessory(Accessory accessory) {
        this.mAccessories.remove(accessory);
    }

    public OnlineConfiguration getOnlineConfiguration() { return mOnlineConfiguration; }

    @Override
    public void addTransactionListener(TransactionListener transactionListener) {
        // A null listener is rejected with IllegalArgumentException before the queue is touched.
        // The remove methods have no such check and pass their argument straight on.
        if (transactionListener == null) {
            throw new IllegalArgumentException("The listener must not be null");
        }
        mInternalEventQueue.addTransactionListener(transactionListener);
    }

    @Override
    public void removeTransactionListener(TransactionListener transactionListener) {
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

    /**
     * From here down, the add methods forward their argument without a null check, so whether a
     * null listener is accepted depends on InternalEventQueue.
     */
    @Override
    public void addCaptureTransactionListener(CaptureTransactionListener listener) {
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

    /**
     * Only the event queue is reset. Accessories, sLocale, the receipt objects, the processors and
     * the whitelist cache keep their current values.
     */
    public void hardReset() {
        mInternalEventQueue.reset();
    }
}
