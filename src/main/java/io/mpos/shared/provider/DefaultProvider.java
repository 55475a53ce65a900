/*
 * Runs the SDK provider. It turns public calls for accessories (connect, disconnect, update check,
 * update, provision, state refresh) and for transactions (register, lookup, start, continue,
 * abort, refund, capture, tip adjust, incremental authorization, receipts, queries, offline sync
 * and batch submit) into asynchronous work. Most entry points run their body on the background
 * executor through bolts Task.call and hand the work to an online or offline processor, or to a
 * workflow built by the factory. Each outcome is reported through mInternalEventQueue, and a
 * continueWith step turns an exception thrown inside the task into the matching failure event. A
 * ResourceHandler records which accessories are connected and which workflows and transactions
 * hold them, and it is consulted before new work so that a busy accessory is refused. Profiler
 * measurements bracket most operations, and the processors are rebuilt whenever the provider
 * options change.
 */
package io.mpos.shared.provider;

import bolts.Task;

import com.pelvinex.logger.Logger;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.core.common.obfuscated.AccessoryOperations;
import io.mpos.core.common.obfuscated.TransactionOperations;
import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.core.common.obfuscated.AccessoryWhitelistListener;
import io.mpos.core.common.obfuscated.CaptureTransactionListener;
import io.mpos.core.common.obfuscated.TransactionResultListener;
import io.mpos.core.common.obfuscated.TransactionWithCapabilitiesListener;
import io.mpos.core.common.obfuscated.RefundTransactionListener;
import io.mpos.core.common.obfuscated.TransactionCapabilitiesListener;
import io.mpos.core.common.obfuscated.TipAdjustTransactionListener;
import io.mpos.core.common.obfuscated.TransactionFailureListener;
import io.mpos.core.common.obfuscated.FilteredTransactionsListener;
import io.mpos.core.common.obfuscated.StringResultListener;
import io.mpos.core.common.obfuscated.ReceiptParameters;
import io.mpos.core.common.obfuscated.AbortReasonMapper;
import io.mpos.core.common.obfuscated.ReceiptGenerator;
import io.mpos.core.common.obfuscated.ReceiptLocalizationLoader;
import io.mpos.core.common.obfuscated.OfflineConfigurationDetails;
import io.mpos.core.common.obfuscated.AccessoryUpdateWorkflow;
import io.mpos.core.common.obfuscated.ResultCallback;
import io.mpos.core.common.obfuscated.WorkflowBase;
import io.mpos.core.common.obfuscated.StartableWorkflow;
import io.mpos.core.common.obfuscated.AbortableWorkflow;
import io.mpos.core.common.obfuscated.AccessoryWorkflowFactory;
import io.mpos.core.common.obfuscated.AuthenticationWorkflow;
import io.mpos.core.common.obfuscated.AccessoryUpdateCheckWorkflow;
import io.mpos.core.common.obfuscated.AccessoryInfoWorkflow;
import io.mpos.core.common.obfuscated.WorkflowCallback;
import io.mpos.core.common.obfuscated.OfflineConfigurationLoader;
import io.mpos.core.common.obfuscated.OfflineMetricsSubmitter;
import io.mpos.core.common.obfuscated.OfflineTransactionsSubmitter;
import io.mpos.core.common.obfuscated.OfflineConfigurationInitializer;
import io.mpos.core.common.obfuscated.EmptyOfflineTransactionListener;
import io.mpos.core.common.obfuscated.AccountWorkflow;
import io.mpos.core.common.obfuscated.TransactionWorkflow;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.logger.Log;
import io.mpos.logger.live.MposLoggerUtils;
import io.mpos.logger.live.MposLoggerUtilsKt;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.network.jwt.JwtTokenRepository;
import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.platform.PlatformToolkit;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.HardResetter;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.paymentdetails.DefaultPaymentDetailsFactory;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.processors.sydatra.VoidQueue;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.provider.di.Initial;
import io.mpos.shared.provider.di.ProviderScope;
import io.mpos.shared.provider.di.component.TransactionComponent;
import io.mpos.shared.provider.listener.SubmitTransactionsBatchListener;
import io.mpos.shared.provider.listener.SynchronizeConfigurationListener;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.DefaultTransactionActionResponseDataFactory;
import io.mpos.shared.transactions.actionsupport.DefaultTransactionActionSupportFactory;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactionprovider.offline.OfflineModuleStatus;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionresponse.TransactionActionResponseFactory;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupportFactory;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import kotlin.jvm.JvmClassMappingKt;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default {@link Provider} implementation for the mPOS SDK.
 */
@ProviderScope
public class DefaultProvider extends AbstractProvider {

    /**
     * Static live logger shared by every instance. It is used at the start of each
     * startTransaction and in logTransactionFinished, with a map of string details.
     */
    private static final Logger liveLogger = MposLoggerUtilsKt.liveLogger(JvmClassMappingKt.getKotlinClass(DefaultProvider.class));

    /**
     * Log tag for the Log.i and Log.w calls in this class.
     */
    private final String TAG = "DefaultProvider";
    /**
     * Passed to every ProviderHelper factory call, so each processor rebuild sees the same
     * instance.
     */
    private final MockConfiguration mockConfiguration;
    /**
     * Passed with mockConfiguration to the processor factories on every rebuild.
     */
    private final MockDelay mockDelay;
    /**
     * Passed to the transaction and query processor factories only; the accessory processors do
     * not receive it.
     */
    private final MockState mockState;
    /**
     * Handed to the online and offline transaction processors and to the alternative-method
     * workflow in executeTransaction.
     */
    private final DelayConfig delayConfig;
    /**
     * Given only to the online transaction processor when it is created.
     */
    private final MetricsSenderBoundary metricsSenderBoundary;
    /**
     * Used both for creating the storage manager and for the online transaction processor, so both
     * must be rebuilt together when options change.
     */
    private final MposDatabaseProvider databaseManager;

    /**
     * Replaced by setProviderOptions and read by the processor factories and by startTransaction's
     * toggle sync, so those calls see the latest options.
     */
    private ProviderOptions mProviderOptions;

    /**
     * Not final because hardReset swaps in a fresh instance. Any reference obtained earlier
     * through getResourceHandler keeps pointing at the old handler and its old attachments.
     */
    private ResourceHandler mResourceHandler;

    /**
     * Recreated on every options change, because its creation depends on the provider options and
     * the database provider.
     */
    protected LegacyOfflineStorageManager mStorageManager;


    /**
     * Created once in the constructor and returned by getPaymentDetailsFactory; options changes do
     * not replace it.
     */
    private PaymentDetailsFactory mPaymentDetailsFactory;

    /**
     * Created once and returned by getTransactionActionResponseFactory.
     */
    private TransactionActionResponseFactory mTransactionActionResponseDataFactory;

    /**
     * Created once and returned by getTransactionActionSupportFactory.
     */
    private TransactionActionSupportFactory mTransactionActionSupportFactory;

    /**
     * Synced at construction, on every options change and at the start of every startTransaction,
     * each time with the merchant identifier and provider mode then in mProviderOptions.
     */
    private final FeatureToggleManager featureToggleManager;

    /**
     * Shared profiler. Most operations call beginMeasurement and later endMeasurement or
     * endMeasurementWithError for the same Category, so overlapping operations of one category
     * share that category's measurement.
     */
    private final Profiler mProfiler;
    /**
     * HTTP wrapper handed to the online accessory, transaction and query processors; the offline
     * processors do not get it.
     */
    private final ServiceWrapper httpServiceWrapper;
    /**
     * Executor on which every Task.call in this class runs its body, keeping network and accessory
     * work off the calling thread.
     */
    private final Executor backgroundWorkExecutor;

    /**
     * Static, so every provider instance in the process shares it. Only
     * setProviderLocalConfiguration replaces it, and only in debug builds; readers get a copy.
     */
    private static ProviderLocalConfiguration providerLocalConfiguration = new ProviderLocalConfiguration();
    /**
     * Static flag overwritten by each constructor call, so it reflects the platform toolkit of the
     * most recently created provider.
     */
    private static boolean debugBuild = false;

    /**
     * Delay in milliseconds before an abort request is processed.
     */
    private static final int ABORT_DELAY = 100;
    /**
     * Accessories whose connect has started but not yet finished. The set is synchronized because
     * the connect task, the connect callbacks, cancelConnectToAccessory and hardReset all touch it
     * from different threads; hardReset copies it while holding its lock.
     */
    private final Set<Accessory> mConnectingToAccessories = Collections.synchronizedSet(new HashSet<Accessory>());
    /**
     * Builder reused for every transaction; configuration and transaction are set again before
     * each build, so a component never carries a previous transaction.
     */
    private final TransactionComponent.Builder transactionComponentBuilder;
    /**
     * Builds the update-check, update, authentication and info workflows for accessories.
     */
    private final AccessoryWorkflowFactory workflowFactory;
    /**
     * Receives every ProviderOptions object this provider uses, both at construction and on each
     * setProviderOptions, and is also passed to the online transaction processor.
     */
    private final VoidQueue voidQueue;

    /**
     * Builds the provider in a fixed order: options-derived fields first, then factories,
     * configurations, receipt objects and storage, and only then the processors, because the
     * processor factories take the configurations, receiptParameters, mReceiptFactory and
     * mStorageManager as arguments and would get nulls if created earlier.
     */
    public DefaultProvider(MockConfiguration mockConfiguration,
                           MockDelay mockDelay,
                           MockState mockState,
                           DelayConfig delayConfig,
                           PlatformToolkit platformToolkit,
                           @Initial ProviderOptions providerOptions,
                           Profiler profiler,
                           Executor backgroundWorkExecutor,
                           ServiceWrapper httpServiceWrapper,
                           FeatureToggleManager featureToggleManager,
                           TransactionComponent.Builder transactionComponentBuilder,
                           AccessoryWorkflowFactory workflowFactory,
                           MetricsSenderBoundary metricsSenderBoundary,
                           VoidQueue voidQueue,
                           MposDatabaseProvider databaseManager,
                           JwtTokenRepository tokenRepository,
                           javax.inject.Provider<OkHttpClient> httpClient
    ) {
        // The superclass receives the toolkit; later code reads mPlatformToolkit, which this class
        // never assigns itself.
        super(platformToolkit);

        this.mockConfiguration = mockConfiguration;
        this.mockDelay = mockDelay;
        this.mockState = mockState;
        this.delayConfig = delayConfig;
        this.transactionComponentBuilder = transactionComponentBuilder;
        this.workflowFactory = workflowFactory;
        this.metricsSenderBoundary = metricsSenderBoundary;
        this.voidQueue = voidQueue;
        this.databaseManager = databaseManager;
        // The void queue learns the initial options before any processor exists that could use it.
        voidQueue.addProviderOptions(providerOptions);
        Log.i(TAG, "Created Provider using: " + providerOptions.getProviderMode());

        // Records whether this is a debug build; setProviderLocalConfiguration ignores its input
        // unless this is true.
        debugBuild = platformToolkit.isDebugBuild();

        mProfiler = profiler;

        this.httpServiceWrapper = httpServiceWrapper;
        this.backgroundWorkExecutor = backgroundWorkExecutor;
        this.mProviderOptions = providerOptions;
        // Copies supported actions and mode into inherited fields; setProviderOptions refreshes
        // both whenever the options change.
        mSupportedActions = providerOptions.getSupportedActions();
        mProviderMode = providerOptions.getProviderMode();

        // The live logger receives suppliers rather than values, so each is read when the logger
        // asks. The merchant identifier comes through a method reference, which captures the
        // options object held in mProviderOptions at this moment; the base URL lambda reads the
        // constructor argument; token repository and HTTP client are fetched lazily.
        MposLoggerUtils.INSTANCE.setupLiveLogger(
                featureToggleManager,
                () -> 10_000L,
                () -> 0L,
                () -> 10,
                () -> tokenRepository,
                mProviderOptions::getMerchantIdentifier,
                () -> providerOptions.getProviderMode().getBaseUrl(),
                httpClient::get
        );

        // The three factories below are plain default implementations created once per provider.
        mPaymentDetailsFactory = new DefaultPaymentDetailsFactory();

        mTransactionActionResponseDataFactory = new DefaultTransactionActionResponseDataFactory();

        mTransactionActionSupportFactory = new DefaultTransactionActionSupportFactory();

        mResourceHandler = new ResourceHandler();

        // Empty configurations are created here and filled or invalidated later; the accessory and
        // transaction processors built below receive these objects.
        mOnlineConfiguration = new OnlineConfiguration();
        mOfflineConfiguration = new OfflineConfiguration();

        // Receipt texts are loaded for sLocale, and the receipt generator is tied to the offline
        // configuration object current at this point.
        receiptLocalization = new ReceiptLocalizationLoader(AssetsHandler.getInstance()).loadReceiptLocalization(sLocale);
        mReceiptFactory = new ReceiptGenerator(sLocale, receiptLocalization, mOfflineConfiguration);

        // receiptParameters is shared: the online transaction and query processors receive this
        // object, and changeMaxReceiptLineLength mutates it in place.
        receiptParameters = new ReceiptParameters(getLocale(), null);

        // Storage must exist before createTransactionProcessors and createQueryProcessors, since
        // the offline processors take mStorageManager.
        mStorageManager = ProviderHelper.createStorageManager(mockConfiguration, providerOptions, mPlatformToolkit.getDeviceInformation(), this, this.databaseManager);

        this.featureToggleManager = featureToggleManager;

        // Processors are created in this order: accessory, transaction, query. Each call reads the
        // fields set above.
        createAccessoryProcessors();
        createTransactionProcessors();
        createQueryProcessors();

        // Binds the profiler to this provider with trigger source PROVIDER, which the
        // resetFromTriggerSource and persistFromTriggerSource calls below refer to.
        mProfiler.setProvider(this);
        mProfiler.setTriggerSource(Profiler.TriggerSource.PROVIDER);

        // Fetches feature toggles for the initial merchant and mode; startTransaction repeats this
        // sync before each transaction.
        featureToggleManager.sync(providerOptions.getMerchantIdentifier(), providerOptions.getProviderMode());
    }

    @Override
    public PaymentDetailsFactory getPaymentDetailsFactory() {
        return mPaymentDetailsFactory;
    }

    @Override
    public TransactionActionResponseFactory getTransactionActionResponseFactory() {
        return mTransactionActionResponseDataFactory;
    }

    @Override
    public TransactionActionSupportFactory getTransactionActionSupportFactory() {
        return mTransactionActionSupportFactory;
    }

    /**
     * Switches the provider to new options. It updates the void queue, mode and supported actions,
     * recreates storage, and invalidates both configurations and the whitelist cache so nothing
     * cached under the old options is reused. It then rebuilds all processors, whose factory calls
     * read the new storage and options, and finally resyncs feature toggles.
     */
    @Override
    public void setProviderOptions(ProviderOptions providerOptions) {
        Log.i(TAG, "Changing provider options");
        voidQueue.addProviderOptions(providerOptions);
        this.mProviderOptions = providerOptions;
        mSupportedActions = providerOptions.getSupportedActions();
        mProviderMode = providerOptions.getProviderMode();
        this.mStorageManager = ProviderHelper.createStorageManager(mockConfiguration, providerOptions, mPlatformToolkit.getDeviceInformation(), this, this.databaseManager);

        // Invalidation happens before the processors are rebuilt, so the new processors start with
        // emptied configurations.
        mOnlineConfiguration.invalidate();
        mOfflineConfiguration.invalidate();
        mWhitelistCache.invalidate();

        createAccessoryProcessors();
        createTransactionProcessors();
        createQueryProcessors();

        featureToggleManager.sync(mProviderOptions.getMerchantIdentifier(), mProviderOptions.getProviderMode());
    }


    /**
     * Builds the online accessory processor, backed by the online configuration, whitelist cache
     * and HTTP wrapper, and the offline accessory processor, backed by the offline configuration
     * only. Both are replaced whenever options change.
     */
    private void createAccessoryProcessors() {

        mAccessoryProcessor = ProviderHelper.createAccessoryProcessor(mockConfiguration, mockDelay, mOnlineConfiguration, mWhitelistCache, mPlatformToolkit.getDeviceInformation(), this, mProviderOptions, httpServiceWrapper);
        mOfflineAccessoryProcessor = ProviderHelper.createOfflineAccessoryProcessor(mockConfiguration, mockDelay, mOfflineConfiguration, this, mProviderOptions);
    }

    /**
     * Creates the accessory object and returns it at once; the actual connection runs on the
     * background executor. The caller learns the outcome only from onAccessoryConnectSuccess or
     * onAccessoryConnectFailure on the internal event queue.
     */
    @Override
    public Accessory connectToAccessory(final AccessoryParameters accessoryParameters) throws MposRuntimeException {

        final String message = "connectToAccessory(...) with accessoryParameters=" + accessoryParameters;
        // The toolkit builds the accessory from the parameters, and the provider attaches itself
        // so that the accessory can reach back into it.
        final AbstractAccessory accessory = (AbstractAccessory) mPlatformToolkit.createAccessory(accessoryParameters);
        accessory.setProvider(this);

        // Clears earlier PROVIDER-triggered profiler data so this connection's measurements start
        // fresh, then hands the same profiler to the accessory.
        mProfiler.resetFromTriggerSource(Profiler.TriggerSource.PROVIDER);
        accessory.setProfiler(mProfiler);

        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_CONNECT, "connecting to accessory '" + accessoryParameters.getAccessoryFamily().name() + "'");

        // The accessory is marked as connecting inside the task, so hardReset can find and cancel
        // it while the connect is pending.
        final Task<Void> connectToAccessoryTask = Task.call(() -> {
            mConnectingToAccessories.add(accessory);
            accessory.connect(new SuccessFailureListener() {
                @Override
                public void onSuccess(Object extraInfo) {

                    mProfiler.endMeasurement(Profiler.Category.ACCESSORY_CONNECT, "connection established to accessory");
                    mProfiler.setAccessory(accessory);

                    // On success the accessory leaves the connecting set before it is registered
                    // as connected and added to the provider's accessory list, so it is never
                    // counted as both.
                    mConnectingToAccessories.remove(accessory);
                    mResourceHandler.addConnectedAccessory(accessory);

                    addAccessory(accessory);
                    mInternalEventQueue.onAccessoryConnectSuccess(accessory);
                }

                @Override
                public void onFailure(MposError error) {

                    mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_CONNECT, error.toString());

                    mConnectingToAccessories.remove(accessory);
                    // On failure the accessory is dropped from the connected set and the accessory
                    // list, and profiler data is persisted before the failure event is posted.
                    mResourceHandler.removeConnectedAccessory(accessory);

                    removeAccessory(accessory);

                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    mInternalEventQueue.onAccessoryConnectFailure(error);
                }
            });
            return null;
        }, backgroundWorkExecutor);

        // Handles an exception thrown while starting the connect, which never reaches the
        // listener. The accessory is removed from the connecting set and the task's error is
        // wrapped into a DefaultMposError for the failure event.
        connectToAccessoryTask.continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                mConnectingToAccessories.remove(accessory);
                mInternalEventQueue.onAccessoryConnectFailure(new DefaultMposError(task.getError()));
            }
            return null;
        });

        return accessory;
    }

    /**
     * Disconnects on the background executor. A null accessory is only logged and produces no
     * event; every other outcome is reported as a disconnect success or failure event.
     */
    @Override
    public void disconnectFromAccessory(final Accessory accessory) throws MposRuntimeException {

        if (accessory == null) {
            Log.w(TAG, "Can't disconnect from given accessory, it's null!");
            return;
        }
        // Measurement starts before the busy check, and the busy-rejection path below does not end
        // it.
        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_DISCONNECT, "disconnecting from accessory '" + accessory.getAccessoryParameters().getAccessoryFamily().name() + "'");

        Task.call(() -> {
            // The busy check runs inside the task, so it reflects the handler's state when the
            // task runs. An accessory held by a workflow or a transaction is refused with
            // ACCESSORY_BUSY and is not disconnected.
            if (mResourceHandler.isAccessoryInWorkflow(accessory) || mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
                mInternalEventQueue.onAccessoryDisconnectFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Provider#cancelConnectToAccessory accessory is busy."));
                return null;
            }

            ((AbstractAccessory) accessory).disconnect(new SuccessFailureListener() {
                @Override
                public void onSuccess(Object extraInfo) {

                    // On success the accessory is removed from the connected set and the accessory
                    // list before the success event, so listeners already see it gone.
                    mResourceHandler.removeConnectedAccessory(accessory);
                    removeAccessory(accessory);

                    mInternalEventQueue.onAccessoryDisconnectSuccess(accessory);

                    mProfiler.endMeasurement(Profiler.Category.ACCESSORY_DISCONNECT, "disconnecting from accessory was successful");
                }

                @Override
                public void onFailure(MposError error) {

                    mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_DISCONNECT, error.toString());

                    mInternalEventQueue.onAccessoryDisconnectFailure(accessory, error);
                }
            });
            return null;
        }, backgroundWorkExecutor)
                .continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        mInternalEventQueue.onAccessoryDisconnectFailure(accessory, new DefaultMposError(task.getError()));
                    }
                    return null;
                });
    }

    /**
     * Aborts a pending connect by disconnecting an accessory that is not yet connected. Validation
     * runs synchronously on the caller's thread, and every rejection is a cancel-connect failure
     * event rather than an exception.
     */
    @Override
    public void cancelConnectToAccessory(final Accessory accessory) {
        // A null accessory is reported with a null accessory argument and PARAMETER_INVALID.
        if (accessory == null) {
            final DefaultMposError defaultMposError = new DefaultMposError(ErrorType.PARAMETER_INVALID, "Provider#cancelConnectToAccessory required an accessory");
            mInternalEventQueue.onAccessoryCancelConnectFailure(null, defaultMposError);
            return;
        }

        // Only AbstractAccessory instances can be cancelled, because the cancel is carried out
        // through AbstractAccessory.disconnect.
        if (!(accessory instanceof AbstractAccessory)) {
            final DefaultMposError defaultMposError = new DefaultMposError(ErrorType.PARAMETER_INVALID, "Provider#cancelConnectToAccessory requires an AbstractAccessory instance");
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, defaultMposError);
            return;
        }

        if (mResourceHandler.isAccessoryInWorkflow(accessory) || mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Provider#cancelConnectToAccessory accessory is busy."));
            return;
        }

        // An accessory that has already finished connecting cannot be cancelled and fails with
        // ACCESSORY_ERROR; disconnectFromAccessory is the call for that case.
        if (accessory.getConnectionState() == AccessoryConnectionState.CONNECTED) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Provider#cancelConnectToAccessory accessory is already connected."));
            return;
        }
        Task.call(() -> {
            ((AbstractAccessory) accessory).disconnect(new SuccessFailureListener() {
                @Override
                public void onSuccess(Object extraInfo) {
                    // The accessory leaves the connecting set only when the disconnect succeeds;
                    // on a listener failure it stays in the set.
                    mConnectingToAccessories.remove(accessory);
                    mInternalEventQueue.onAccessoryCancelConnectSuccess(accessory);
                }

                @Override
                public void onFailure(MposError error) {
                    mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, error);
                }
            });
            return null;
        }, backgroundWorkExecutor)
                .continueWith(task -> {
                    // An exception while starting the cancel removes the accessory from the
                    // connecting set and is reported as a cancel failure.
                    if (task.isCancelled() || task.isFaulted()) {
                        mConnectingToAccessories.remove(accessory);
                        mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(task.getError()));
                    }
                    return null;
                });
    }

    /**
     * Online update check, using the online accessory processor and the online configuration.
     */
    @Override
    public void checkUpdateRequirementForAccessory(final Accessory accessory) throws MposRuntimeException {
        internalCheckUpdateRequirementForAccessory(mAccessoryProcessor, mOnlineConfiguration, accessory);
    }

    /**
     * Offline update check. It first loads the offline configuration; if offline processing is
     * unavailable the loader's error is posted as a check-update failure and no workflow starts.
     */
    public void checkUpdateRequirementForAccessoryOffline(final Accessory accessory) throws MposRuntimeException {
        checkOfflineProcessingEnabled(new ResultCallback<Configuration>() {
            @Override
            public void onSuccess(Configuration conf) {
                internalCheckUpdateRequirementForAccessory(mOfflineAccessoryProcessor, mOfflineConfiguration, accessory);
            }

            @Override
            public void onFailure(MposError exception) {
                mInternalEventQueue.onAccessoryCheckUpdateFailure(accessory, exception);
            }
        });
    }

    /**
     * Runs an update-check workflow for a payment accessory. The configuration's type selects the
     * workflow: an OnlineConfiguration gives the processor-backed check, any other configuration
     * gives the offline check, which does not take the processor.
     */
    private void internalCheckUpdateRequirementForAccessory(final AccessoryOperations accessoryProcessor, Configuration configuration, final Accessory accessory) {
        // Only a transaction makes the accessory busy here; workflows already attached to it are
        // not checked.
        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            mInternalEventQueue.onAccessoryCheckUpdateFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_BUSY));
            return;
        }
        // A non-payment accessory throws MposRuntimeException rather than posting an event. On the
        // offline path this happens inside the loader callback instead of on the caller's thread.
        if (!(accessory instanceof PaymentAccessory)) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Only possible to check update requirement of a payment accessory."));
        }
        final AbstractPaymentAccessory paymentAccessory = (AbstractPaymentAccessory) accessory;
        // Cancels a pending idle-screen timeout so the idle screen does not replace what the check
        // workflow shows.
        paymentAccessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        final AccessoryUpdateCheckWorkflow updateCheckWorkflow;
        if (configuration instanceof OnlineConfiguration) {
            updateCheckWorkflow = workflowFactory.createUpdateCheckWorkflow(accessoryProcessor, paymentAccessory);
        } else {
            updateCheckWorkflow = workflowFactory.createOfflineUpdateCheckWorkflow(paymentAccessory);
        }
        // The workflow is attached before start, so concurrent calls see the accessory as busy
        // until one of the callbacks detaches it.
        mResourceHandler.attachWorkflow(updateCheckWorkflow, accessory);

        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_UPDATE_CHECK, "starting update check for accessory");

        // A check workflow reports only through the two check callbacks, so the update callbacks
        // are left empty.
        updateCheckWorkflow.start(new AccessoryUpdateListener() {
            @Override
            public void onAccessoryUpdateSuccess(Accessory accessory) { }

            @Override
            public void onAccessoryUpdateFailure(Accessory accessory, MposError error) { }

            @Override
            public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement updateRequirement) {

                mProfiler.endMeasurement(Profiler.Category.ACCESSORY_UPDATE_CHECK, "completed check for accessory with status '" + updateRequirement.getUpdateRequirementStatus() + "', components '" + updateRequirement.getUpdateRequirementComponents() + "'");
                // Detaching before posting the event lets listeners reacting to the event use the
                // accessory again immediately.
                mResourceHandler.detachWorkflow(updateCheckWorkflow, accessory);
                mInternalEventQueue.onAccessoryCheckUpdateSuccess(accessory, updateRequirement);
            }

            @Override
            public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {

                mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE_CHECK, error.toString());

                // Only the failure path persists profiler data, which keeps the record of failed
                // checks.
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                mResourceHandler.detachWorkflow(updateCheckWorkflow, accessory);
                mInternalEventQueue.onAccessoryCheckUpdateFailure(accessory, error);
            }
        });
    }

    /**
     * Starts an accessory update through the online accessory processor.
     */
    @Override
    public void updateAccessory(Accessory accessory) {
        internalUpdateAccessory(mAccessoryProcessor, accessory);
    }

    /**
     * Updates a payment accessory, authenticating first when the accessory lists
     * AUTHENTICATE_BEFORE_UPDATE among its requirements. The ACCESSORY_UPDATE measurement begins
     * here and is ended by whichever of the busy check, the authentication failure or the update
     * callbacks finishes the flow.
     */
    private void internalUpdateAccessory(final AccessoryOperations accessoryProcessor, final Accessory accessory) {
        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_UPDATE, "starting accessory update");
        // An accessory held by a transaction fails with ACCESSORY_BUSY; the measurement is closed
        // with the error before the event is posted.
        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_BUSY);

            mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE, error.toString());

            mInternalEventQueue.onAccessoryUpdateFailure(accessory, error);
            return;
        }
        // Non-payment accessories throw MposRuntimeException to the caller, after the measurement
        // has begun.
        if (!(accessory instanceof PaymentAccessory)) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Only possible to update a payment accessory."));
        }
        AbstractPaymentAccessory paymentAccessory = (AbstractPaymentAccessory) accessory;
        paymentAccessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

        // Example: an accessory whose requirements contain AUTHENTICATE_BEFORE_UPDATE goes through
        // authenticateBeforeUpdate, which on success calls updateAccessoryAfterAuthentication; any
        // other accessory goes straight to that second step.
        if (paymentAccessory.getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.AUTHENTICATE_BEFORE_UPDATE)) {
            authenticateBeforeUpdate(accessoryProcessor, accessory);
        } else {
            updateAccessoryAfterAuthentication(accessoryProcessor, accessory);
        }
    }

    /**
     * Provisions an accessory through the online accessory processor.
     */
    @Override
    public void provisionAccessory(Accessory accessory) {
        internalProvisionAccessory(mAccessoryProcessor, accessory);
    }

    /**
     * Provisions through updatePayment on the given processor. No busy check is made; non-payment
     * accessories throw after the measurement has begun.
     */
    private void internalProvisionAccessory(AccessoryOperations accessoryProcessor, Accessory accessory) {
        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_PROVISION, "starting accessory provision");

        if (!(accessory instanceof PaymentAccessory)) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Only possible to provision a payment accessory."));
        }
        accessoryProcessor.updatePayment((PaymentAccessory) accessory, new AccessoryWhitelistListener() {
            @Override
            public void success(PaymentAccessory paymentAccessory, Set<WhitelistAccessory> whitelistAccessories) {

                mProfiler.endMeasurement(Profiler.Category.ACCESSORY_PROVISION, "completed accessory provision with success");

                // The whitelist returned by the processor is stored in the online configuration
                // before the success event is posted.
                mOnlineConfiguration.setWhitelistAccessories(whitelistAccessories);
                mInternalEventQueue.onAccessoryProvisionSuccess(paymentAccessory);
            }

            @Override
            public void failure(PaymentAccessory paymentAccessory, MposError error) {

                mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_PROVISION, error.toString());

                mInternalEventQueue.onAccessoryProvisionFailure(paymentAccessory, error);
            }
        });
    }

    /**
     * Refreshes accessory info in the background and posts the battery state on success. A busy
     * accessory is only logged and left alone.
     */
    @Override
    public void updateAccessoryState(Accessory accessory) {
        // A null accessory is only logged; no event is posted on this path.
        if (accessory == null) {
            Log.w(TAG, "Can't update the state of the given accessory, it's null!");
            return;
        }
        // An accessory held by either a workflow or a transaction is skipped with a warning, so
        // the info workflow never competes with other work.
        if (mResourceHandler.isAccessoryInWorkflow(accessory)) {
            Log.w(TAG, "Can't update the state of the given accessory, it's busy!");
            return;
        }

        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            Log.w(TAG, "Can't update the state of the given accessory, it's busy!");
            return;
        }

        Task.call(() -> {
            // The cast assumes a payment accessory; a ClassCastException here is thrown inside the
            // task, and this task has no continuation that reports it.
            final AccessoryInfoWorkflow infoWorkflow = workflowFactory.createAccessoryInfoWorkflow((AbstractPaymentAccessory) accessory);
            mResourceHandler.attachWorkflow(infoWorkflow, accessory);

            // On success the battery state and level are read from the accessory after the info
            // workflow ran and posted on the bus. The success lambda detaches using the accessory
            // reference the listener passes in, the failure lambda using the captured accessory.
            infoWorkflow.start(GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                    (workflow, accessoryReference) -> {
                        BusProvider.getInstance().post(new AccessoryBatteryStateChangedBusEvent(accessory, accessory.getBatteryState(), accessory.getBatteryLevel()));
                        mResourceHandler.detachWorkflow(workflow, accessoryReference);
                    },
                    (workflow, error) -> {
                        Log.w(TAG, "Can't update the state of the given accessory error=" + error);
                        mResourceHandler.detachWorkflow(workflow, accessory);
                    }
            ));
            return null;
        }, backgroundWorkExecutor);
    }

    /**
     * Runs the authentication workflow attached to the accessory. On success it detaches that
     * workflow and moves on to the update; on failure it ends the ACCESSORY_UPDATE measurement
     * opened by internalUpdateAccessory and posts an update failure.
     */
    private void authenticateBeforeUpdate(AccessoryOperations accessoryProcessor, final Accessory accessory) {
        final AuthenticationWorkflow authenticationWorkflow = workflowFactory.createAuthenticationWorkflow(accessoryProcessor, (AbstractPaymentAccessory) accessory);
        mResourceHandler.attachWorkflow(authenticationWorkflow, accessory);

        authenticationWorkflow.start(GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (workflow, data) -> {
                    // Detaches before starting the update, so the accessory carries only one
                    // attached workflow at a time.
                    mResourceHandler.detachWorkflow(workflow, accessory);
                    updateAccessoryAfterAuthentication(accessoryProcessor, accessory);
                },
                (workflow, error) -> {
                    mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE, error.toString());

                    mResourceHandler.detachWorkflow(workflow, accessory);
                    mInternalEventQueue.onAccessoryUpdateFailure(accessory, error);
                }
        ));
    }

    /**
     * Builds an update-check workflow and wraps it in the update workflow; only the outer update
     * workflow is attached to the accessory and listened to.
     */
    private void updateAccessoryAfterAuthentication(AccessoryOperations accessoryProcessor, Accessory accessory) {
        AccessoryUpdateCheckWorkflow updateCheckWorkflow = workflowFactory.createUpdateCheckWorkflow(accessoryProcessor, (AbstractPaymentAccessory) accessory);
        final AccessoryUpdateWorkflow workflow = workflowFactory.createUpdateWorkflow(accessoryProcessor, (AbstractPaymentAccessory) accessory, updateCheckWorkflow);
        mResourceHandler.attachWorkflow(workflow, accessory);
        workflow.start(new AccessoryUpdateListener() {
            @Override
            public void onAccessoryUpdateSuccess(Accessory accessory) {

                // Success closes the ACCESSORY_UPDATE measurement opened in
                // internalUpdateAccessory, then detaches and reports.
                mProfiler.endMeasurement(Profiler.Category.ACCESSORY_UPDATE, "accessory updated");

                mResourceHandler.detachWorkflow(workflow, accessory);
                mInternalEventQueue.onAccessoryUpdateSuccess(accessory);
            }

            @Override
            public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {

                mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE, error.toString());

                mResourceHandler.detachWorkflow(workflow, accessory);
                mInternalEventQueue.onAccessoryUpdateFailure(accessory, error);
            }

            // Check results of the inner workflow are handled inside the update workflow, so both
            // check callbacks are left empty here.
            @Override
            public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement accessoryUpdateRequirement) {
            }

            @Override
            public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {
            }
        });
    }

    /**
     * Registers a transaction through the online transaction processor.
     */
    @Override
    public void registerTransaction(TransactionParameters transactionParameters) throws MposRuntimeException {
        internalRegisterTransaction(mTransactionProcessor, transactionParameters);
    }

    /**
     * Offline registration. Offline processing must be enabled first; otherwise the loader error
     * is posted as a registration failure.
     */
    public void registerTransactionOffline(final TransactionParameters transactionParameters) throws MposRuntimeException {
        checkOfflineProcessingEnabled(new ResultCallback<Configuration>() {
            @Override
            public void onSuccess(Configuration conf) {
                internalRegisterTransaction(mOfflineTransactionProcessor, transactionParameters);
            }

            @Override
            public void onFailure(MposError exception) {
                mInternalEventQueue.onTransactionRegisterFailure(exception);
            }
        });
    }

    /**
     * Registers the transaction on the background executor, passing the connected accessory's
     * details to the processor. When no accessory is connected, getConnectedAccessory returns null
     * and the dereference throws inside the task, which the continuation reports as a registration
     * failure.
     */
    private void internalRegisterTransaction(final TransactionProcessor transactionProcessor, final TransactionParameters transactionParameters) throws MposRuntimeException {
        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REGISTRATION, "registering transaction");
            transactionProcessor.registerTransaction(transactionParameters, getConnectedAccessory().getAccessoryDetails(), new TransactionCapabilitiesListener() {
                @Override
                public void success(Transaction transaction, AdditionalAccessoryCapabilities additionalAccessoryCapabilities) {
                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REGISTRATION, "registered " + transaction.getMode().name() + " transaction with id '" + transaction.getIdentifier());
                    // The registered transaction becomes the profiler's current transaction, so
                    // later measurements are linked to it.
                    mProfiler.setTransaction(transaction);
                    mInternalEventQueue.onTransactionRegisterSuccess(transaction);
                }

                @Override
                public void failure(MposError error) {

                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REGISTRATION, error.toString());

                    mInternalEventQueue.onTransactionRegisterFailure(error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });
            return null;
        }, backgroundWorkExecutor).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError defaultMposError = new DefaultMposError(task.getError());
                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REGISTRATION, defaultMposError.toString());

                mInternalEventQueue.onTransactionRegisterFailure(defaultMposError);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }
            return null;
        });
    }

    /**
     * Validates the identifier on the caller's thread before any background work; the lookup
     * itself runs on the executor.
     */
    @Override
    public void lookupTransactionWithSessionIdentifier(final String identifier) throws MposRuntimeException {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(identifier), Arrays.asList("identifier"));

        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "staring transaction lookup with session identifier '" + identifier + "'");
            // Sends the connected accessory's serial number, which is an empty string when none
            // can be found.
            final String serialNumber = getConnectedAccessorySerialNumber();
            mTransactionProcessor.lookupTransactionWithSessionIdentifier(identifier, serialNumber, new TransactionWithCapabilitiesListener() {
                @Override
                public void success(String identifier, Transaction transaction, AdditionalAccessoryCapabilities additionalAccessoryCapabilities) {

                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "transaction with session identifier found, transaction identifier '" + transaction.getIdentifier() + "'");
                    mProfiler.setTransaction(transaction);

                    mInternalEventQueue.onTransactionLookupWithSessionIdentifierSuccess(identifier, transaction);
                }

                @Override
                public void failure(String identifier, MposError error) {

                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());

                    mInternalEventQueue.onTransactionLookupWithSessionIdentifierFailure(identifier, error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });
            return null;
        }, backgroundWorkExecutor).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError defaultMposError = new DefaultMposError(task.getError());
                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, defaultMposError.toString());

                mInternalEventQueue.onTransactionLookupWithSessionIdentifierFailure(identifier, defaultMposError);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }
            return null;
        });
    }

    /**
     * Returns the serial number of the accessory chosen by getConnectedAccessory, or an empty
     * string when there is none or it has no details, so callers get a non-null value.
     */
    private String getConnectedAccessorySerialNumber() {
        Accessory connectedAccessory = getConnectedAccessory();

        if (connectedAccessory != null && connectedAccessory.getAccessoryDetails() != null) {
            return connectedAccessory.getAccessoryDetails().getSerialNumber();
        }
        return "";
    }

    /**
     * Picks the accessory the resource handler reports as connected. When several are connected,
     * the last one the loop visits wins. Example: two connected accessories log "Found 2 connected
     * accessories, expected 1" and return whichever came second; zero logs the same warning with 0
     * and returns null.
     */
    private Accessory getConnectedAccessory() {
        Accessory connectedAccessory = null;
        Set<Accessory> connectedAccessories = new HashSet<>();
        for (Accessory accessory : getAccessories()) {
            if (mResourceHandler.isConnected(accessory)) {
                connectedAccessories.add(accessory);
                connectedAccessory = accessory;
            }
        }
        if (connectedAccessories.size() != 1) {
            Log.w(
                    TAG,
                    String.format(
                            "Found %d connected accessories, expected 1. " +
                                    "Log extraction might not work properly",
                            connectedAccessories.size()
                    )
            );
        }
        return connectedAccessory;
    }

    /**
     * Validates the identifier synchronously, then looks it up through the online query processor.
     */
    @Override
    public void lookupTransactionWithTransactionIdentifier(final String identifier) throws MposRuntimeException {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(identifier), Arrays.asList("identifier"));
        internalLookupTransactionWithTransactionIdentifier(mTransactionQueryProcessor, identifier);
    }

    /**
     * Offline lookup. The identifier is validated before the offline-configuration check, so a
     * null or empty identifier is rejected even when offline processing is disabled.
     */
    public void lookupTransactionWithTransactionIdentifierOffline(final String identifier) throws MposRuntimeException {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(identifier), Arrays.asList("identifier"));

        checkOfflineProcessingEnabled(new ResultCallback<Configuration>() {
            @Override
            public void onSuccess(Configuration conf) {
                internalLookupTransactionWithTransactionIdentifier(mOfflineTransactionQueryProcessor, identifier);
            }

            @Override
            public void onFailure(MposError exception) {
                mInternalEventQueue.onTransactionLookupWithTransactionIdentifierFailure(identifier, exception);
            }
        });
    }

    /**
     * Fetches transaction details from the given query processor on the background executor.
     * Success sets the profiler's transaction; both the listener failure and a thrown exception
     * post a lookup failure with the identifier the call started with.
     */
    private void internalLookupTransactionWithTransactionIdentifier(final TransactionOperations transactionQueryProcessor, final String identifier) throws MposRuntimeException {

        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "staring transaction lookup with transaction identifier '" + identifier + "'");
            transactionQueryProcessor.getTransactionDetails(identifier, getConnectedAccessorySerialNumber(), new TransactionWithCapabilitiesListener() {
                @Override
                public void success(String identifier, Transaction transaction, AdditionalAccessoryCapabilities additionalAccessoryCapabilities) {

                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "transaction with transaction identifier found, transaction identifier '" + transaction.getIdentifier() + "'");
                    mProfiler.setTransaction(transaction);

                    mInternalEventQueue.onTransactionLookupWithTransactionIdentifierSuccess(identifier, transaction);
                }

                @Override
                public void failure(String identifier, MposError error) {

                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());

                    mInternalEventQueue.onTransactionLookupWithTransactionIdentifierFailure(identifier, error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });
            return null;
        }, backgroundWorkExecutor).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError defaultMposError = new DefaultMposError(task.getError());
                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, defaultMposError.toString());

                mInternalEventQueue.onTransactionLookupWithTransactionIdentifierFailure(identifier, defaultMposError);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }
            return null;
        });
    }

    /**
     * Public entry for card transactions. It logs the start, refreshes feature toggles, and queues
     * the precondition checks on the executor. An exception anywhere in that queued step ends the
     * transaction through returnTransactionFailure.
     */
    @Override
    public void startTransaction(final Transaction transaction, final Accessory accessory) throws MposRuntimeException {
        liveLogger.info("Starting transaction", Collections.emptyMap());
        featureToggleManager.sync(mProviderOptions.getMerchantIdentifier(), mProviderOptions.getProviderMode());

        final Task<Void> voidTask = Task.call(() -> {
            startTransaction_queued(transaction, accessory);

            return null;
        }, backgroundWorkExecutor);

        voidTask.continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                returnTransactionFailure(transaction, new DefaultMposError(task.getError()));
            }
            return null;
        });
    }

    /**
     * Drops cached whitelist data, so the next whitelist use fetches it again.
     */
    public void invalidateCache() {
        mWhitelistCache.invalidate();
    }

    /**
     * Checks preconditions, then claims the accessory and picks a flow. Every rejection goes
     * through returnTransactionFailure, which posts the event and clears the transaction. The
     * order matters: the type check comes first because the casts below need a payment accessory.
     */
    private void startTransaction_queued(final Transaction transaction, final Accessory accessory) throws MposRuntimeException {
        Log.i(TAG, "checking transaction preconditions");
        mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING, "starting processing transaction");

        if (!(accessory instanceof PaymentAccessory)) {
            returnTransactionFailure(transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            return;
        }
        // Any attached workflow, any transaction on the accessory, or a refusal from
        // canTransaction all fail with ACCESSORY_BUSY.
        if (mResourceHandler.isAccessoryInWorkflow(accessory)) {
            returnTransactionFailure(transaction, new DefaultMposError(ErrorType.ACCESSORY_BUSY));
            return;
        }
        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            returnTransactionFailure(transaction, new DefaultMposError(ErrorType.ACCESSORY_BUSY));
            return;
        }
        if (!mResourceHandler.canTransaction(transaction, accessory)) {
            returnTransactionFailure(transaction, new DefaultMposError(ErrorType.ACCESSORY_BUSY));
            return;
        }

        final DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
        // The transaction is attached to the accessory before the transaction is given the
        // accessory and the provider, so the accessory counts as busy from this point on.
        mResourceHandler.attachTransaction(transaction, accessory);
        defaultTransaction.setAccessory((AbstractPaymentAccessory) accessory);
        defaultTransaction.setProvider(this);

        // Resets the accessory's global state and cancels the pending idle-screen timeout before
        // any workflow starts.
        defaultTransaction.getAccessory().resetGlobalStateBeforeTransaction();
        defaultTransaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

        // An OFFLINE transaction goes through the offline-enabled check and then the offline
        // configuration; every other mode uses the online configuration.
        if (transaction.getMode() == TransactionMode.OFFLINE) {
            // In offline transaction mode, we need to check if the offline transaction feature is enabled
            startTransactions_checkOfflineProcessingEnabled(defaultTransaction);
        } else {
            TransactionType type = transaction.getType();
            // Gift-card transactions of type ACTIVATION, BALANCE_INQUIRY, CHARGE or CASHOUT skip
            // the update check and card resolution. Example: a gift-card CHARGE takes
            // startTransaction_withoutResolveCard, while a gift-card transaction of any other
            // type, or a CHARGE with another workflow, goes through the update and whitelist
            // check.
            if (((DefaultTransaction) transaction).getWorkflow() == TransactionWorkflowType.GIFT_CARD && Helper.isInEnum(type, new TransactionType[]{TransactionType.ACTIVATION, TransactionType.BALANCE_INQUIRY, TransactionType.CHARGE, TransactionType.CASHOUT})) {
                startTransaction_withoutResolveCard(defaultTransaction, mOnlineConfiguration);
            } else {
                startTransaction_checkUpdateRequirementsAndWhitelist(defaultTransaction, mOnlineConfiguration);
            }
        }
    }

    /**
     * Loads the offline configuration and continues with the update check using
     * mOfflineConfiguration; a loader failure ends the transaction with the loader's error.
     */
    private void startTransactions_checkOfflineProcessingEnabled(final DefaultTransaction transaction) {
        checkOfflineProcessingEnabled(new ResultCallback<Configuration>() {
            @Override
            public void onSuccess(Configuration conf) {
                startTransaction_checkUpdateRequirementsAndWhitelist(transaction, mOfflineConfiguration);
            }

            @Override
            public void onFailure(MposError exception) {
                returnTransactionFailure(transaction, exception);
            }
        });
    }

    /**
     * A new loader is created per call. It fills mOfflineConfiguration from the configuration
     * storage of the current storage manager and answers through the callback.
     */
    private void checkOfflineProcessingEnabled(ResultCallback<Configuration> listener) {
        new OfflineConfigurationLoader(mOfflineConfiguration, mStorageManager.getConfigurationStorage()).load(listener);
    }

    /**
     * Runs an update check before card resolution. The processor follows the transaction's mode
     * and the workflow follows the configuration's type. The check workflow is attached to the
     * accessory while it runs and is detached in both callbacks before the decision.
     */
    private void startTransaction_checkUpdateRequirementsAndWhitelist(final DefaultTransaction transaction, final Configuration configuration) {
        Log.i(TAG, "checking update requirement");
        final AccessoryOperations accessoryProcessor = getAccessoryProcessor(transaction);
        final AbstractPaymentAccessory paymentAccessory = transaction.getAccessory();

        final AccessoryUpdateCheckWorkflow updateCheckWorkflow;
        if (configuration instanceof OnlineConfiguration) {
            updateCheckWorkflow = workflowFactory.createUpdateCheckWorkflow(accessoryProcessor, paymentAccessory);
        } else {
            updateCheckWorkflow = workflowFactory.createOfflineUpdateCheckWorkflow(paymentAccessory);
        }
        mResourceHandler.attachWorkflow(updateCheckWorkflow, paymentAccessory);

        updateCheckWorkflow.start(new AccessoryUpdateListener() {

            @Override
            public void onAccessoryUpdateSuccess(Accessory accessory) { }

            @Override
            public void onAccessoryUpdateFailure(Accessory accessory, MposError error) { }

            @Override
            public void onAccessoryCheckUpdateSuccess(Accessory passedAccessory, AccessoryUpdateRequirement accessoryUpdateRequirement) {
                mResourceHandler.detachWorkflow(updateCheckWorkflow, passedAccessory);
                // A null requirement fails with SERVER_INVALID_RESPONSE, and
                // UPDATE_AVAILABLE_AND_REQUIRED fails with ACCESSORY_REQUIRES_UPDATE. Any other
                // status, including an update that is available but not required, lets the
                // transaction continue.
                if (accessoryUpdateRequirement == null) {
                    Log.w(TAG, "accessory update did not produce the desired result: (null) update requirement");
                    returnTransactionFailure(transaction, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE));
                    return;
                } else if (accessoryUpdateRequirement.getUpdateRequirementStatus() == AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED) {
                    Log.w(TAG, "accessory did not pass update check");
                    returnTransactionFailure(transaction, new DefaultMposError(ErrorType.ACCESSORY_REQUIRES_UPDATE));
                    return;
                }
                Log.i(TAG, "accessory passed all update checks");

                startTransaction_resolveCard(transaction, configuration);
            }

            // A failed check, for example a server error or an accessory not on the whitelist,
            // ends the transaction with the workflow's error.
            @Override
            public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {
                Log.w(TAG, "accessor update check failed, either not on whitelist or server not reachable");
                mResourceHandler.detachWorkflow(updateCheckWorkflow, accessory);

                returnTransactionFailure(transaction, error);
            }
        });
    }

    /**
     * Builds a per-transaction component from the configuration and transaction, then runs its
     * default transaction workflow and maps every terminal callback to returnTransactionSuccess or
     * returnTransactionFailure.
     */
    private void startTransaction_resolveCard(final DefaultTransaction transaction, Configuration configuration) {
        Log.i(TAG, "resolving card");
        TransactionComponent transactionComponent = transactionComponentBuilder
                .configuration(configuration)
                .transaction(transaction)
                .build();
        final TransactionWorkflow resolveCardWorkflow = transactionComponent.defaultTransactionWorkflow();

        // The same workflow serves as both interaction and abort handler, so continueTransaction
        // and abortTransaction reach it through the transaction; this may flip canBeAborted and
        // post a state event.
        updateTransactionWorkflows(transaction, resolveCardWorkflow, resolveCardWorkflow);
        resolveCardWorkflow.start(transaction, new TransactionListener() {
            @Override
            public void onTransactionApproved(Transaction transaction) {
                returnTransactionSuccess(transaction);
            }

            // Declined and aborted pass a null error; returnTransactionFailure then chooses the
            // declined or aborted event from the transaction's status.
            @Override
            public void onTransactionDeclined(Transaction transaction) {
                returnTransactionFailure(transaction, null);
            }

            @Override
            public void onTransactionAborted(Transaction transaction) {
                returnTransactionFailure(transaction, null);
            }

            @Override
            public void onTransactionFailure(Transaction transaction, MposError error) {
                returnTransactionFailure(transaction, error);
            }

            @Override
            public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport transactionActionSupportData) {
                // Opens the action-required measurement that continueTransaction closes when the
                // caller answers.
                mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ACTION_REQUIRED, "action required for transaction processing '" + action.name() + "'");

                mInternalEventQueue.onTransactionActionRequired(transaction, action, transactionActionSupportData);
            }

            // Abort results reach callers through the WorkflowCallback in
            // abortTransactionWithReason, so these callbacks stay empty.
            @Override
            public void onTransactionAbortSuccess(Transaction transaction) { }

            @Override
            public void onTransactionAbortFailure(Transaction transaction, MposError error) { }
        });
    }

    /**
     * Starts the component's payment workflow directly, without the update check or card
     * resolution, and maps its terminal callbacks to the same success and failure handlers.
     */
    private void startTransaction_withoutResolveCard(final DefaultTransaction transaction, final Configuration configuration) {
        Log.i(TAG, "startTransaction_withoutResolveCard");

        final TransactionComponent component = transactionComponentBuilder.configuration(configuration).transaction(transaction).build();
        final StartableWorkflow workflow = component.paymentWorkflow();

        updateTransactionWorkflows(transaction, workflow, workflow);
        workflow.start(new EmptyOfflineTransactionListener() {
            @Override
            public void onTransactionApproved(Transaction t) {
                returnTransactionSuccess(t);
            }

            @Override
            public void onTransactionDeclined(Transaction t) {
                returnTransactionFailure(t, null);
            }

            @Override
            public void onTransactionAborted(Transaction transaction) {
                returnTransactionFailure(transaction, null);
            }

            @Override
            public void onTransactionFailure(Transaction transaction, MposError error) {
                returnTransactionFailure(transaction, error);
            }
        });

    }

    /**
     * Runs an account-based transaction. The transaction is attached without an accessory on the
     * caller's thread, and the workflow is built on the executor. Its callbacks post straight to
     * the event queue and clear the transaction, without returnTransactionSuccess's idle screen or
     * profiler steps.
     */
    @Override
    public void executeTransaction(final Transaction providedTransaction, AccountParameters accountParameters) throws MposRuntimeException {
        mResourceHandler.attachTransaction(providedTransaction);
        ((DefaultTransaction) providedTransaction).setProvider(this);

        Task.call(() -> {
            // The listener forwards approved, declined, aborted and failure events, each followed
            // by clearTransaction, plus abort results. Action-required callbacks are ignored on
            // this path.
            final AccountWorkflow workflow = ProviderHelper.createAlternativeMethodTransactionWorkflow((DefaultTransaction) providedTransaction, mProfiler, mTransactionProcessor, mTransactionQueryProcessor, delayConfig, getLocale(), voidQueue, getProviderOptions(), featureToggleManager, new TransactionListener() {
                @Override
                public void onTransactionApproved(Transaction transaction) {
                    mInternalEventQueue.onTransactionApproved(transaction);
                    clearTransaction((DefaultTransaction) transaction);
                }

                @Override
                public void onTransactionDeclined(Transaction transaction) {
                    mInternalEventQueue.onTransactionDeclined(transaction);
                    clearTransaction((DefaultTransaction) transaction);
                }

                @Override
                public void onTransactionAborted(Transaction transaction) {
                    mInternalEventQueue.onTransactionAborted(transaction);
                    clearTransaction((DefaultTransaction) transaction);
                }

                @Override
                public void onTransactionFailure(Transaction transaction, MposError error) {
                    mInternalEventQueue.onTransactionFailure(transaction, error);
                    clearTransaction((DefaultTransaction) transaction);
                }

                @Override
                public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport supportData) {
                }

                @Override
                public void onTransactionAbortSuccess(Transaction transaction) {
                    mInternalEventQueue.onTransactionAbortSuccess(transaction);
                }

                @Override
                public void onTransactionAbortFailure(Transaction transaction, MposError error) {
                    mInternalEventQueue.onTransactionAbortFailure(transaction, error);
                }
            });
            // The workflow is installed as abort handler only; the interaction is null, so
            // continueTransaction on such a transaction fails inside its task.
            updateTransactionWorkflows((DefaultTransaction) providedTransaction, null, workflow);
            ((DefaultTransaction) providedTransaction).setAccessory((AbstractPaymentAccessory) getConnectedAccessory());
            workflow.setAccountParameters(accountParameters);
            return null;
        }, backgroundWorkExecutor).continueWith(task -> {
            // A failure while building the workflow is reported with a null transaction, since the
            // error is not tied to the transaction object.
            if (task.isCancelled() || task.isFaulted()) {
                mInternalEventQueue.onTransactionFailure(null, new DefaultMposError(task.getError()));
            }
            return null;
        });
    }

    /**
     * Finishes an approved transaction. The idle screen is requested before clearTransaction
     * because clearing sets the transaction's accessory to null. The processing measurement is
     * then closed, the finish is live-logged, profiler data persisted, and the approved event
     * posted.
     */
    private void returnTransactionSuccess(Transaction providedTransaction) {
        final DefaultTransaction transaction = (DefaultTransaction) providedTransaction;
        displayIdleScreen(transaction.getAccessory());
        clearTransaction(transaction);

        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING, mProfiler.createTransactionMessage("transaction processing finished", providedTransaction));
        logTransactionFinished(providedTransaction);

        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);

        mInternalEventQueue.onTransactionApproved(providedTransaction);
    }

    /**
     * Finishes a non-approved transaction in the same order as the success path. The event depends
     * on the status, not on the error. Example: a DECLINED transaction posts onTransactionDeclined
     * even when an error was passed; an INITIALIZED one rejected with ACCESSORY_BUSY posts
     * onTransactionFailure with that error.
     */
    private void returnTransactionFailure(Transaction providedTransaction, MposError error) {
        final DefaultTransaction transaction = (DefaultTransaction) providedTransaction;
        displayIdleScreen(transaction.getAccessory());
        clearTransaction(transaction);

        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING, mProfiler.createTransactionMessage("transaction processing finished", providedTransaction));
        logTransactionFinished(providedTransaction);

        if (providedTransaction.getStatus() == TransactionStatus.DECLINED) {
            mInternalEventQueue.onTransactionDeclined(providedTransaction);
        } else if (providedTransaction.getStatus() == TransactionStatus.ABORTED) {
            mInternalEventQueue.onTransactionAborted(providedTransaction);
        } else {
            mInternalEventQueue.onTransactionFailure(providedTransaction, error);
        }

        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
    }

    /**
     * Abort results go to the event queue without clearing the transaction; the workflow's own
     * terminal callback does that.
     */
    private void returnTransactionAbortSuccess(Transaction transaction) {
        mInternalEventQueue.onTransactionAbortSuccess(transaction);
    }

    private void returnTransactionAbortFailure(Transaction transaction, MposError error) {
        mInternalEventQueue.onTransactionAbortFailure(transaction, error);
    }

    /**
     * Detaches the transaction from its workflows, accessory and provider, and from the resource
     * handler. canBeAborted and the accessory are read before the setters null them, so the right
     * detach variant is chosen and a state event is posted only when abortability changed.
     */
    private void clearTransaction(final DefaultTransaction providedTransaction) {
        final boolean canBeAbortedOld = providedTransaction.canBeAborted();

        AbstractPaymentAccessory accessory = providedTransaction.getAccessory();

        providedTransaction.setWorkflowInteraction(null);
        providedTransaction.setWorkflowAbort(null);
        providedTransaction.setAccessory(null);
        providedTransaction.setProvider(null);

        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);

        // Transactions attached without an accessory, as in executeTransaction before one is set,
        // use the accessory-less detach.
        if (accessory == null) {
            mResourceHandler.detachTransaction(providedTransaction);
        } else {
            mResourceHandler.detachTransaction(providedTransaction, accessory);
        }

        if (canBeAbortedOld != providedTransaction.canBeAborted()) {
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(providedTransaction, providedTransaction.getState(), providedTransaction.canBeAborted()));
        }
    }

    /**
     * Installs interaction and abort handlers on the transaction and also gives the interaction to
     * the accessory. A TransactionStateChangedBusEvent is posted only when the change flips
     * canBeAborted, for example from false to true when the first abortable workflow is set.
     */
    private void updateTransactionWorkflows(DefaultTransaction providedTransaction, WorkflowInteraction interaction, AbortableWorkflow abort) {
        final boolean canBeAbortedOld = providedTransaction.canBeAborted();

        providedTransaction.setWorkflowInteraction(interaction);
        providedTransaction.setWorkflowAbort(abort);

        if (providedTransaction.getAccessory() != null) {
            providedTransaction.getAccessory().setWorkflowInteraction(interaction);
        }

        if (canBeAbortedOld != providedTransaction.canBeAborted()) {
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(providedTransaction, providedTransaction.getState(), providedTransaction.canBeAborted()));
        }
    }

    /**
     * Forwards the caller's answer to the transaction's interaction handler on the executor. The
     * action-required measurement is closed first, even if the call is then rejected.
     */
    @Override
    public void continueTransaction(final Transaction transaction, final TransactionAction action, final TransactionActionResponse data) throws MposRuntimeException {
        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ACTION_REQUIRED, "action required completed");

        // Only checks that some transaction is ongoing, not this particular one; with none at all
        // the transaction is ended as a failure.
        if (!mResourceHandler.isAnyTransactionOngoing()) {
            returnTransactionFailure(transaction, new DefaultMposError(new RuntimeException("there is no active transaction going on")));
            return;
        }

        // A missing interaction handler or an exception from continueWithAction is caught by the
        // task and ends the transaction as a failure.
        final Task<Void> voidTask = Task.call(() -> {
            ((DefaultTransaction) transaction).getWorkflowInteraction().continueWithAction(action, data);
            return null;
        }, backgroundWorkExecutor);

        voidTask.continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                returnTransactionFailure(transaction, new DefaultMposError(task.getError()));
            }
            return null;
        });
    }

    /**
     * Plain abort uses MERCHANT_ABORTED, the only reason accepted once a transaction has started.
     */
    @Override
    public void abortTransaction(final Transaction transaction) throws MposRuntimeException {
        abortTransaction(transaction, AbortReason.MERCHANT_ABORTED);
    }

    @Override
    public void abortTransaction(final Transaction transaction, final AbortReason abortReason) throws MposRuntimeException {
        // The abort runs ABORT_DELAY (100 ms) later through Task.delay, not immediately on the
        // caller's thread.
        Task.delay(ABORT_DELAY).continueWith(task -> {
            abortTransactionWithReason(transaction, abortReason);
            return null;
        });
    }

    /**
     * Voids a transaction by session identifier through the online processor without a delay or a
     * busy check. Results are posted through the argument-less abort success event and the
     * error-only failure event.
     */
    @Override
    public void abortTransaction(String sessionIdentifier, AbortReason reason) {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "starting merchant abort transaction using session identifier");
            mTransactionProcessor.voidTransaction(sessionIdentifier, getLocale(), reason, new TransactionFailureListener() {
                @Override
                public void success(Transaction transaction) {
                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "merchant abort completed");
                    mInternalEventQueue.onTransactionAbortSuccess();
                }

                @Override
                public void failure(Transaction transaction, MposError error) {
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ABORT, error.toString());
                    mInternalEventQueue.onTransactionAbortFailure(error);
                }
            });
    }

    /**
     * Chooses among three cases. A transaction that is INITIALIZED, has no abort workflow and is
     * not ongoing gets the reason applied and is voided. If no transaction is ongoing, it fails.
     * Once started, any reason except MERCHANT_ABORTED fails with PARAMETER_INVALID; otherwise the
     * abort workflow is run on the executor.
     */
    private void abortTransactionWithReason(final Transaction transaction, AbortReason abortReason) {
        if (isTransactionNotOngoingButInitialized(transaction)) {
            AbortReasonMapper.applyAbortReason(abortReason, (DefaultTransaction) transaction);
            abortInitializedTransaction(transaction);
            return;
        }

        if (!mResourceHandler.isAnyTransactionOngoing()) {
            returnTransactionFailure(transaction, new DefaultMposError(new RuntimeException("there is no active transaction going on")));
            return;
        }

        if (abortReason != AbortReason.MERCHANT_ABORTED) {
            returnTransactionAbortFailure(transaction, new DefaultMposError(ErrorType.PARAMETER_INVALID, "transaction already started, only AbortReason.MERCHANT_ABORTED allowed at this point"));
            return;
        }

        Task.call(() -> {
            final DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
            final AbortableWorkflow abort = defaultTransaction.getWorkflowAbort();
            // A started transaction without an abort workflow cannot be aborted and is ended as a
            // TRANSACTION_INVALID failure.
            if (abort == null) {
                returnTransactionFailure(transaction, new DefaultMposError(ErrorType.TRANSACTION_INVALID, "transaction has no abort workflow"));
                return null;
            }
            final String msg = "starting abort: " + defaultTransaction.getWorkflowAbort();
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "starting merchant abort transaction");
            abort.abort(new WorkflowCallback() {
                @Override
                public void success() {
                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "merchant abort completed");
                    returnTransactionAbortSuccess(defaultTransaction);
                }

                @Override
                public void failure(MposError error) {
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ABORT, error.toString());
                    returnTransactionAbortFailure(transaction, error);
                }
            });
            return null;
        }, backgroundWorkExecutor)
                .continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        returnTransactionFailure(transaction, new DefaultMposError(task.getError()));
                    }
                    return null;
                });
    }

    /**
     * True only when all three hold: status INITIALIZED, no abort workflow installed, and the
     * resource handler does not list it as ongoing.
     */
    private boolean isTransactionNotOngoingButInitialized(Transaction transaction) {
        return transaction.getStatus() == TransactionStatus.INITIALIZED && ((DefaultTransaction) transaction).getWorkflowAbort() == null && !mResourceHandler.isOngoing(transaction);
    }

    /**
     * Voids a not-yet-started transaction through the processor matching its mode and reports an
     * abort success or failure; the transaction itself is not cleared here.
     */
    private void abortInitializedTransaction(final Transaction transaction) {
        mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "starting merchant abort transaction");
        getTransactionProcessor(transaction).voidTransaction(transaction, getLocale(), new TransactionFailureListener() {
            @Override
            public void success(Transaction transaction) {
                mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "merchant abort completed");
                returnTransactionAbortSuccess(transaction);
            }

            @Override
            public void failure(Transaction transaction, MposError error) {
                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ABORT, error.toString());
                returnTransactionAbortFailure(transaction, error);
            }
        });
    }


    /**
     * Refunds by reference through the online processor's refundTransactionV2 on the executor. The
     * returned status picks the event: APPROVED posts approved, DECLINED posts declined, and any
     * other status posts a failure with a null error plus the transaction.
     */
    @Override
    public void refundTransactionWithoutCard(final TransactionParameters transactionParameters) throws MposRuntimeException {
        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REFUND, "starting transaction refund without card, referenced transaction identifier '" + transactionParameters.getReferencedTransactionIdentifier() + "'");
            mTransactionProcessor.refundTransactionV2(transactionParameters, getLocale(), new RefundTransactionListener() {
                @Override
                public void success(Transaction transaction) {
                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "transaction refund without card completed, transaction identifier '" + transaction.getIdentifier() + "'");

                    if (transaction.getStatus().equals(TransactionStatus.APPROVED)) {
                        mInternalEventQueue.onRefundTransactionApproved(transaction);
                    } else if (transaction.getStatus().equals(TransactionStatus.DECLINED)) {
                        mInternalEventQueue.onRefundTransactionDeclined(transaction);
                    } else {
                        mInternalEventQueue.onRefundTransactionFailure(transactionParameters, null, transaction);
                    }
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void failure(MposError error) {

                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
                    mInternalEventQueue.onRefundTransactionFailure(transactionParameters, error, null);

                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });
            return null;
        }, backgroundWorkExecutor)
                .continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError defaultMposError = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, defaultMposError.toString());
                        mInternalEventQueue.onRefundTransactionFailure(transactionParameters, defaultMposError, null);

                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });
    }

    /**
     * Refunds through the online processor's v2.1 method.
     */
    @Override
    public void refundTransaction(TransactionParameters transactionParameters) throws MposRuntimeException {
        internalRefundTransaction(mTransactionProcessor, transactionParameters);
    }

    /**
     * Offline refund. If offline processing is unavailable, the loader error is posted as a refund
     * failure with no transaction.
     */
    public void refundTransactionOffline(final TransactionParameters transactionParameters) throws MposRuntimeException {

        checkOfflineProcessingEnabled(new ResultCallback<Configuration>() {
            @Override
            public void onSuccess(Configuration conf) {
                internalRefundTransaction(mOfflineTransactionProcessor, transactionParameters);
            }

            @Override
            public void onFailure(MposError exception) {
                mInternalEventQueue.onRefundTransactionFailure(transactionParameters, exception, null);
            }
        });
    }

    /**
     * Refunds through refundTransactionV21 of the given processor. Any listener success is posted
     * as approved; unlike refundTransactionWithoutCard, the returned status is not inspected.
     */
    private void internalRefundTransaction(final TransactionProcessor transactionProcessor, final TransactionParameters transactionParameters) throws MposRuntimeException {
        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REFUND, "starting transaction refund (v2.1 method), referenced transaction identifier '" + transactionParameters.getReferencedTransactionIdentifier() + "'");

            transactionProcessor.refundTransactionV21(transactionParameters, getLocale(), new RefundTransactionListener() {
                @Override
                public void success(Transaction transaction) {
                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "transaction refund (v2.1 method), transaction identifier '" + transaction.getIdentifier() + "'");

                    mInternalEventQueue.onRefundTransactionApproved(transaction);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void failure(MposError error) {

                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
                    mInternalEventQueue.onRefundTransactionFailure(transactionParameters, error, null);

                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });
            return null;
        }, backgroundWorkExecutor)
                .continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError defaultMposError = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, defaultMposError.toString());
                        mInternalEventQueue.onRefundTransactionFailure(transactionParameters, defaultMposError, null);

                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });
    }

    /**
     * Captures a referenced transaction through the online processor. The listener success, the
     * listener failure and thrown exceptions map to approved or failure events carrying the
     * original parameters, and profiler data is persisted in each case.
     */
    @Override
    public void captureTransaction(final TransactionParameters transactionParameters) throws MposRuntimeException {
        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_CAPTURE, "starting transaction capture, referenced transaction identifier '" + transactionParameters.getReferencedTransactionIdentifier() + "'");
            mTransactionProcessor.captureTransaction(transactionParameters, getLocale(), new CaptureTransactionListener() {
                @Override
                public void success(Transaction transaction) {

                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_CAPTURE, "transaction capture, transaction identifier '" + transaction.getIdentifier() + "'");

                    mInternalEventQueue.onCaptureTransactionApproved(transactionParameters, transaction);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void failure(MposError error) {

                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_CAPTURE, error.toString());
                    mInternalEventQueue.onCaptureTransactionFailure(transactionParameters, error);

                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });
            return null;
        }, backgroundWorkExecutor)
                .continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError defaultMposError = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_CAPTURE, defaultMposError.toString());
                        mInternalEventQueue.onCaptureTransactionFailure(transactionParameters, defaultMposError);

                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });
    }

    /**
     * Tip adjust follows the same pattern as capture, always through the online transaction
     * processor.
     */
    @Override
    public void tipAdjustTransaction(final TransactionParameters transactionParameters) throws MposRuntimeException {
        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_TIP_ADJUST, "starting tip adjust on transaction, referenced transaction identifier '" + transactionParameters.getReferencedTransactionIdentifier() + "'");
            mTransactionProcessor.tipAdjustTransaction(transactionParameters, getLocale(), new TipAdjustTransactionListener() {
                @Override
                public void success(Transaction transaction) {

                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_TIP_ADJUST, "transaction tip adjustment, transaction identifier '" + transaction.getIdentifier() + "'");
                    mInternalEventQueue.onTipAdjustTransactionApproved(transactionParameters, transaction);

                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void failure(MposError error) {

                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_TIP_ADJUST, error.toString());
                    mInternalEventQueue.onTipAdjustTransactionFailure(transactionParameters, error);

                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });
            return null;
        }, backgroundWorkExecutor)
                .continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError defaultMposError = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_TIP_ADJUST, defaultMposError.toString());
                        mInternalEventQueue.onTipAdjustTransactionFailure(transactionParameters, defaultMposError);

                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });
    }

    /**
     * Incremental authorization is online only; the processor is passed in as an
     * OnlineTransactionProcessor.
     */
    @Override
    public void incrementalAuthorizationTransaction(final TransactionParameters transactionParameters) throws MposRuntimeException {
        internalIncrementalAuthorizationTransaction(mTransactionProcessor, transactionParameters);
    }

    /**
     * Starts the measurement and calls the processor on the executor. The listener and the
     * exception continuation are built by the two helpers below.
     */
    private void internalIncrementalAuthorizationTransaction(final OnlineTransactionProcessor transactionProcessor, final TransactionParameters transactionParameters) {
        Task.call(() -> {

            mProfiler.beginMeasurement(
                Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION,
                String.format("starting incremental authorization transaction, referenced transaction identifier '%s'", transactionParameters.getReferencedTransactionIdentifier())
            );

            transactionProcessor.incrementalAuthorizationTransaction(transactionParameters, getLocale(), createTransactionProcessorIncrementalAuthorizationListener(transactionParameters));
            return null;
        }, backgroundWorkExecutor)
            .continueWith(task -> continueWithIncrementalAuthorizationTransactionTask(transactionParameters, task));
    }

    /**
     * A listener success with APPROVED status posts approved. Any other status posts a failure
     * carrying the transaction's own error and the transaction, so a declined authorization still
     * arrives as a failure.
     */
    @NotNull
    private TransactionResultListener createTransactionProcessorIncrementalAuthorizationListener(TransactionParameters transactionParameters) {
        return new TransactionResultListener() {
            @Override
            public void success(Transaction transaction) {
                mProfiler.endMeasurement(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION, "Incremental authorization, transaction identifier '" + transaction.getIdentifier() + "'");

                if (transaction.getStatus().equals(TransactionStatus.APPROVED)) {
                    mInternalEventQueue.onIncrementalAuthorizationTransactionApproved(transactionParameters, transaction);
                } else {
                    mInternalEventQueue.onIncrementalAuthorizationTransactionFailure(transactionParameters, transaction.getError(), transaction);
                }

                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            @Override
            public void failure(MposError error) {

                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION, error.toString());
                mInternalEventQueue.onIncrementalAuthorizationTransactionFailure(transactionParameters, error, null);

                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }
        };
    }

    /**
     * Reports an exception thrown while starting the authorization as a failure with a null
     * transaction, then persists profiler data; the return value is null in all cases.
     */
    @Nullable
    private Object continueWithIncrementalAuthorizationTransactionTask(TransactionParameters transactionParameters, Task<Object> incrementalAuthTask) {
        if (incrementalAuthTask.isCancelled() || incrementalAuthTask.isFaulted()) {
            DefaultMposError defaultMposError = new DefaultMposError(incrementalAuthTask.getError());
            mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION, defaultMposError.toString());
            mInternalEventQueue.onIncrementalAuthorizationTransactionFailure(transactionParameters, defaultMposError, null);

            mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
        }
        return null;
    }

    /**
     * Reacts to an accessory disconnect. First every abortable workflow attached to the accessory
     * is aborted, then the abort handler of the transaction running on it, unless that handler was
     * already one of those workflows. Example: if the handler is the attached update-check
     * workflow, it is aborted once in the loop and skipped afterwards.
     */
    @Override
    public void internalReactToAccessoryDisconnect(AbstractAccessory accessory) {
        Set<WorkflowBase> workflows = mResourceHandler.getAttachedWorkflows(accessory);
        for (WorkflowBase workflow : workflows) {
            if (workflow instanceof AbortableWorkflow) {
                ((AbortableWorkflow) workflow).abortAsResultOfAccessoryDisconnect();
            }
        }

        Transaction transaction = mResourceHandler.getTransactionRunningOnAccessory(accessory);
        if (transaction != null) {
            AbortableWorkflow workflowInteraction = ((DefaultTransaction) transaction).getWorkflowAbort();
            // Workflow interaction of transaction might be one of the generic accessory workflows in specific cases; those have already been aborted.
            if (workflowInteraction != null && (!(workflowInteraction instanceof WorkflowBase) || !workflows.contains(workflowInteraction))) {
                // Reached when the handler is not a WorkflowBase, and so cannot be in the set, or
                // is a WorkflowBase absent from it.
                workflowInteraction.abortAsResultOfAccessoryDisconnect();
            }
        }
    }

    /**
     * Sends a customer receipt on the executor. Because validation runs inside the task, a null or
     * empty identifier or address becomes a send-failure event rather than an exception on the
     * caller's thread.
     */
    @Override
    public void sendCustomerReceiptForTransaction(final String transactionIdentifier, final String emailAddress) {
        Task.call(() -> {
            internalSendCustomerReceiptForTransaction(transactionIdentifier, emailAddress);
            return null;
        }, backgroundWorkExecutor)
            .continueWith(task -> {
                if (task.isCancelled() || task.isFaulted()) {
                    mInternalEventQueue.onCustomerReceiptSendFailure(
                        transactionIdentifier,
                        new DefaultMposError(task.getError())
                    );
                }
                return null;
            });
    }

    private void internalSendCustomerReceiptForTransaction(final String transactionIdentifier, final String emailAddress) {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier, emailAddress), Arrays.asList("transactionIdentifier", "emailAddress"));

        // Adjusts the locale, falling back to the language when needed, before the receipt request
        // is made.
        LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(sLocale);

        // The e-mail address is passed to updateTransaction of the online query processor, whose
        // listener reports success or failure by identifier.
        mTransactionQueryProcessor.updateTransaction(transactionIdentifier, emailAddress, new StringResultListener() {
            @Override
            public void success(String identifier) {
                mInternalEventQueue.onCustomerReceiptSendSuccess(identifier);
            }

            @Override
            public void failure(String identifier, MposError error) {
                mInternalEventQueue.onCustomerReceiptSendFailure(identifier, error);

            }
        });
    }

    /**
     * Queries through the online query processor.
     */
    @Override
    public void queryTransactions(final FilterParameters filterParameters, final boolean includeReceipts, final int offset, final int limit) throws MposRuntimeException {
        internalQueryTransaction(mTransactionQueryProcessor, filterParameters, includeReceipts, offset, limit);
    }

    /**
     * Offline query. A disabled offline module is reported as a query failure carrying the
     * original filter, receipt flag, offset and limit.
     */
    public void queryTransactionsOffline(final FilterParameters filterParameters, final boolean includeReceipts, final int offset, final int limit) throws MposRuntimeException {
        checkOfflineProcessingEnabled(new ResultCallback<Configuration>() {
            @Override
            public void onSuccess(Configuration conf) {
                internalQueryTransaction(mOfflineTransactionQueryProcessor, filterParameters, includeReceipts, offset, limit);
            }

            @Override
            public void onFailure(MposError exception) {
                mInternalEventQueue.onQueryTransactionsFailure(filterParameters, includeReceipts, offset, limit, exception);
            }
        });
    }

    /**
     * A null filterParameters is rejected synchronously. Offset and limit are passed through
     * unchanged, and every result or failure event echoes them back so callers can match responses
     * to requests.
     */
    private void internalQueryTransaction(final TransactionOperations processor, final FilterParameters filterParameters, final boolean includeReceipts, final int offset, final int limit) throws MposRuntimeException {
        ParameterValidator.checkNull(Arrays.asList(filterParameters), Arrays.asList("filterParameters"));

        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "staring transaction query");
            processor.listTransactions(filterParameters, includeReceipts, offset, limit, new FilteredTransactionsListener() {
                @Override
                public void success(FilterParameters filters, boolean receipts, int offset, int limit, List<Transaction> result) {

                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "transaction query completed with " + result.size() + " returned transactions");

                    mInternalEventQueue.onQueryTransactionsSuccess(filters, receipts, offset, limit, result);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void failure(FilterParameters filters, boolean receipts, int offset, int limit, MposError error) {

                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());

                    mInternalEventQueue.onQueryTransactionsFailure(filters, receipts, offset, limit, error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });
            return null;
        }, backgroundWorkExecutor)
                .continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError defaultMposError = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, defaultMposError.toString());
                        mInternalEventQueue.onQueryTransactionsFailure(filterParameters, includeReceipts, offset, limit, defaultMposError);

                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });
    }

    /**
     * Synchronizes the offline configuration.
     */
    public void synchronizeConfiguration(final SynchronizeConfigurationListener listener) {
        // A null listener is rejected up front, because every result is delivered only through it.
        ParameterValidator.checkNull(Arrays.asList(listener), Arrays.asList("listener"));

        mProfiler.beginMeasurement(Profiler.Category.SYNCHRONIZE_CONFIGURATION, "synchronizing offline configuration");

        // Initialization uses the online transaction and accessory processors together with the
        // current storage manager and locale.
        OfflineConfigurationInitializer initializer = new OfflineConfigurationInitializer(mOfflineConfiguration, mStorageManager, getLocale(), mTransactionProcessor, mAccessoryProcessor);
        initializer.initialize(new ResultCallback<Configuration>() {
            @Override
            public void onSuccess(Configuration conf) {

                mProfiler.endMeasurement(Profiler.Category.SYNCHRONIZE_CONFIGURATION, "synchronizing offline configuration completed");

                // The returned configuration replaces the field. The module status is ENABLED only
                // when OFFLINE_TRANSACTION_PROCESSING is enabled in its processing options, and
                // DISABLED otherwise.
                mOfflineConfiguration = (OfflineConfiguration) conf;
                OfflineModuleStatus status = mOfflineConfiguration.getProcessingOptionsContainer().isFeatureEnabled(ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING) ? OfflineModuleStatus.ENABLED : OfflineModuleStatus.DISABLED;
                listener.onSynchronizationConfigurationSuccess(new OfflineConfigurationDetails(status));

                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            @Override
            public void onFailure(MposError exception) {

                mProfiler.endMeasurement(Profiler.Category.SYNCHRONIZE_CONFIGURATION, "synchronizing offline configuration completed");

                listener.onSynchronizationConfigurationFailure(exception);

                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }
        });
    }

    /**
     * Submits stored offline transactions through the online processor. When the submitter
     * finishes, a metrics submission starts first and then the listener receives the transactions
     * and any error.
     */
    public void submitTransactionsBatch(final SubmitTransactionsBatchListener listener) {
        ParameterValidator.checkNull(Arrays.asList(listener), Arrays.asList("listener"));

        final OfflineTransactionsSubmitter submitter = new OfflineTransactionsSubmitter(mTransactionProcessor, mStorageManager.getTransactionStorage(), (transactions, error) -> {
            submitMetricsBatch();
            listener.onSubmitTransactionsBatchCompleted(transactions, error);
        });
        submitter.submit();
    }

    /**
     * The ongoing flag prevents overlapping metric uploads: a call made while one runs returns at
     * once. The flag is cleared in the completion callback whatever the error.
     */
    private void submitMetricsBatch() {
        if (mResourceHandler.isMetricsSubmissionOngoing()) return;

        mResourceHandler.setMetricsSubmissionOngoing(true);
        final OfflineMetricsSubmitter submitter = new OfflineMetricsSubmitter(mTransactionProcessor, mStorageManager.getMetricsStorage(), error -> mResourceHandler.setMetricsSubmissionOngoing(false));
        submitter.submit();
    }

    /**
     * Deletes all stored transactions and, on success only, resets the storage manager before
     * telling the listener.
     */
    public void deleteStoredTransactions(final ResultCallback<Void> listener) {
        mStorageManager.getTransactionStorage().deleteAll(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void conf) {
                mStorageManager.reset();
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(MposError exception) {
                listener.onFailure(exception);
            }
        });
    }

    /**
     * After the stored configurations are deleted, the in-memory offline configuration is
     * invalidated so the next load reads storage again.
     */
    public void deleteStoredConfigurations(final ResultCallback<Void> listener) {
        mStorageManager.getConfigurationStorage().deleteAll(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void conf) {
                mOfflineConfiguration.invalidate();
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(MposError exception) {
                listener.onFailure(exception);
            }
        });
    }

    public void onUncaughtExceptionThrown() {
    }

    /**
     * Schedules the idle screen only for a connected accessory; null or disconnected accessories
     * are logged and skipped.
     */
    private void displayIdleScreen(PaymentAccessory accessory) {
        if (accessory == null || !AccessoryConnectionState.CONNECTED.equals(accessory.getConnectionState())) {
            Log.w(TAG, "Trying to show an idle screen on a disconnected accessory. Ignored.");
            return;
        }
        accessory.getDisplayModule().displayIdleScreenAfterTimeout();
    }

    @Override
    public ProviderOptions getProviderOptions() {
        return mProviderOptions;
    }

    /**
     * Returns the current resource handler.
     */
    public ResourceHandler getResourceHandler() {
        return mResourceHandler;
    }

    /**
     * Resets after the superclass reset. The set of connecting accessories is copied under its
     * lock before the connects are cancelled. The accessory collection is taken by reference, not
     * copied, so HardResetter works on it before clear() empties it. A new ResourceHandler then
     * drops all attachments, and all caches are invalidated.
     */
    @Override
    public void hardReset() {
        super.hardReset();

        Set<Accessory> connectingAccessories;
        synchronized (mConnectingToAccessories) {
            connectingAccessories = new HashSet<>(mConnectingToAccessories);
        }
        Set<Accessory> mAccessories;
        synchronized (this.mAccessories) {
            mAccessories = this.mAccessories;
        }

        HardResetter.cancelConnectingToAccessories(connectingAccessories);
        HardResetter.resetAndDisconnectAccessories(mResourceHandler, mAccessories);

        // Replaced only after HardResetter has used the old handler to reset and disconnect the
        // accessories.
        mResourceHandler = new ResourceHandler();

        this.mAccessories.clear();
        mConnectingToAccessories.clear();

        mOnlineConfiguration.invalidate();
        mOfflineConfiguration.invalidate();
        mWhitelistCache.invalidate();
    }

    /**
     * Sets the local configuration for the mPOS SDK.
     * <p>
     * It only works in debug builds, release builds ignore it.
     *
     * @param conf the configuration to process.
     */
    public static void setProviderLocalConfiguration(ProviderLocalConfiguration conf) {
        // Release builds ignore the call; the flag comes from the most recently constructed
        // provider.
        if (!debugBuild) return;
        providerLocalConfiguration = conf;
    }

    /**
     * Returns a copy of the current local configuration for the mPOS SDK.
     *
     * @return current configuration.
     */
    public static ProviderLocalConfiguration getProviderLocalConfiguration() {
        // Callers get a new object built from the stored one, so changing it does not alter the
        // shared configuration.
        return new ProviderLocalConfiguration(providerLocalConfiguration);
    }

    /**
     * ONLINE and any mode other than OFFLINE use the online processor; only OFFLINE uses the
     * offline one.
     */
    protected TransactionProcessor getTransactionProcessor(Transaction transaction) {
        switch (transaction.getMode()) {
            case ONLINE:
                return mTransactionProcessor;
            case OFFLINE:
                return mOfflineTransactionProcessor;
            default:
                return mTransactionProcessor;
        }
    }

    /**
     * Same mode mapping as getTransactionProcessor, for accessory processors.
     */
    private AccessoryOperations getAccessoryProcessor(Transaction transaction) {
        switch (transaction.getMode()) {
            case ONLINE:
                return mAccessoryProcessor;
            case OFFLINE:
                return mOfflineAccessoryProcessor;
            default:
                return mAccessoryProcessor;
        }
    }

    public Configuration getOfflineConfiguration() {
        return mOfflineConfiguration;
    }

    public WhitelistCache getWhitelistCache() {
        return mWhitelistCache;
    }

    public LegacyOfflineStorageManager getStorageManager() {
        return mStorageManager;
    }

    public ReceiptParameters getReceiptParams() {
        return receiptParameters;
    }

    /**
     * Changes the line length on the shared receiptParameters object, which was also handed to the
     * online transaction and query processors.
     */
    public void changeMaxReceiptLineLength(int maxReceiptLineLength) {
        receiptParameters.setMaxReceiptLineLength(maxReceiptLineLength);
    }

    /**
     * The online processor gets the online configuration, whitelist cache, HTTP wrapper, receipt
     * parameters and metrics sender; the offline one gets the offline configuration, storage
     * manager and receipt generator.
     */
    private void createTransactionProcessors() {
        mTransactionProcessor = ProviderHelper.createTransactionProcessor(mockConfiguration, mockDelay, mockState, delayConfig, mOnlineConfiguration, mWhitelistCache, mPlatformToolkit.getDeviceInformation(), this, mProviderOptions, httpServiceWrapper, receiptParameters, mProfiler, metricsSenderBoundary, voidQueue, featureToggleManager, databaseManager);
        mOfflineTransactionProcessor = ProviderHelper.createOfflineTransactionProcessor(mockConfiguration, mockDelay, mockState, delayConfig, mOfflineConfiguration, this, mStorageManager, mReceiptFactory, mProviderOptions, mProfiler);
    }

    /**
     * Query processors are split the same way: online ones use HTTP and receipt parameters,
     * offline ones use storage and the receipt generator.
     */
    private void createQueryProcessors() {
        mTransactionQueryProcessor = ProviderHelper.createTransactionQueryProcessor(mockConfiguration, mockDelay, mockState, mPlatformToolkit.getDeviceInformation(), this, mProviderOptions, httpServiceWrapper, receiptParameters, mProfiler);
        mOfflineTransactionQueryProcessor = ProviderHelper.createOfflineTransactionQueryProcessor(mockConfiguration, mockDelay, mockState, this, mStorageManager, mReceiptFactory, mProviderOptions);
    }

    @NotNull
    public FeatureToggleManager getFeatureToggleManager() {
        return featureToggleManager;
    }

    /**
     * Builds live-log details, adding a key only when its value exists. Example: an APPROVED
     * transaction without status details logs only "transactionStatus"; with details, their code
     * string is added under "transactionStatusDetails".
     */
    private static void logTransactionFinished(Transaction transaction) {
        Map<String, String> details = new HashMap<>();
        TransactionStatus status = transaction.getStatus();
        if (status != null) {
            details.put("transactionStatus", status.toString());
        }
        TransactionStatusDetails statusDetails = transaction.getStatusDetails();
        if (statusDetails != null) {
            details.put("transactionStatusDetails", statusDetails.getCode().toString());
        }
        liveLogger.info("Transaction finished", details);
    }
}
