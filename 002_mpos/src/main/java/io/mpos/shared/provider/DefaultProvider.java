/*
 * Runs a payment terminal session. It connects and disconnects accessories, checks and applies
 * their updates, and registers, starts, looks up, refunds, captures, tips and aborts transactions
 * against online or offline processors. Most public calls run their work on a background executor
 * as bolts tasks and report results through the internal event queue; a continuation turns any
 * thrown error into the matching failure event. A ResourceHandler holds the shared record of which
 * accessories are connected, which are busy with a workflow and which are bound to a transaction,
 * and every busy check reads it. Options, storage, configurations and processors are rebuilt
 * together, so the order in which they are created matters.
 */
package io.mpos.shared.provider;

import bolts.Task;

import com.pelvinex.auth.AuthJwtBoundary;
import com.pelvinex.logger.Logger;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.core.common.obfuscated.TransactionCallback;
import io.mpos.core.common.obfuscated.TransactionOperationCallback;
import io.mpos.core.common.obfuscated.AccessoryTransactionCallback;
import io.mpos.core.common.obfuscated.TransactionCompletionCallback;
import io.mpos.core.common.obfuscated.TransactionCapabilitiesCallback;
import io.mpos.core.common.obfuscated.TransactionLookupCallback;
import io.mpos.core.common.obfuscated.TransactionFailureCallback;
import io.mpos.core.common.obfuscated.TransactionQueryCallback;
import io.mpos.core.common.obfuscated.StringResultCallback;
import io.mpos.core.common.obfuscated.AbstractMockProvider;
import io.mpos.core.common.obfuscated.AbstractMockTransactionProvider;
import io.mpos.core.common.obfuscated.AccessoryProvisionCallback;
import io.mpos.core.common.obfuscated.BackendServiceContext;
import io.mpos.core.common.obfuscated.DefaultReceiptGenerator;
import io.mpos.core.common.obfuscated.ReceiptLocalizationLoader;
import io.mpos.core.common.obfuscated.AesGcmStringCipher;
import io.mpos.core.common.obfuscated.FallbackStringCipher;
import io.mpos.core.common.obfuscated.StringCipher;
import io.mpos.core.common.obfuscated.ReceiptParameters;
import io.mpos.core.common.obfuscated.AbortReasonHandler;
import io.mpos.core.common.obfuscated.DefaultConfigurationDetails;
import io.mpos.core.common.obfuscated.AbstractFragmentWorkflow;
import io.mpos.core.common.obfuscated.StartableWorkflowInteraction;
import io.mpos.core.common.obfuscated.Abortable2;
import io.mpos.core.common.obfuscated.AccessoryWorkflowProvider;
import io.mpos.core.common.obfuscated.AccessoryUpdateCheckWorkflow;
import io.mpos.core.common.obfuscated.AccessoryStatusWorkflow;
import io.mpos.core.common.obfuscated.OnlineWorkflow;
import io.mpos.core.common.obfuscated.ResultListener;
import io.mpos.core.common.obfuscated.OfflineConfigurationLoader;
import io.mpos.core.common.obfuscated.BackendMetricsSubmitter;
import io.mpos.core.common.obfuscated.TransactionsBatchSubmitter;
import io.mpos.core.common.obfuscated.OfflineConfigurationLoader2;
import io.mpos.core.common.obfuscated.EmptyTransactionListener;
import io.mpos.core.common.obfuscated.AlternativeMethodTransactionWorkflow;
import io.mpos.core.common.obfuscated.DefaultTransactionWorkflow;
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
import io.mpos.network.api.BackendOperationService;
import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.PlatformToolkit;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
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
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.DefaultTransactionActionResponseDataFactory;
import io.mpos.shared.transactions.actionsupport.DefaultTransactionActionSupportFactory;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactionprovider.offline.OfflineModuleStatus;
import io.mpos.transactions.AbortReason;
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
import io.mpos.utils.ProviderModeExtensionsKt;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance owns the processors, the storage manager, both configurations and the accessory
 * bookkeeping. Most operations return nothing useful to the caller. Their outcome arrives later as
 * a success or failure call on mInternalEventQueue, usually from a background thread, so callers
 * must listen there rather than expect a result or an exception.
 */
@ProviderScope
public class DefaultProvider extends AbstractProvider {
    /**
     * Static and shared by every instance. It writes a "Starting transaction" entry with an empty
     * map, and a "Transaction finished" entry whose map logTransactionFinished builds from the
     * transaction's status and status details.
     */
    private static final Logger liveLogger = MposLoggerUtilsKt.liveLogger(DefaultProvider.class);
    private final String TAG = "DefaultProvider";

    final private MockConfiguration mockConfiguration;
    final private MockDelay mockDelay;
    final private MockState mockState;
    final private DelayConfig delayConfig;
    /**
     * Milliseconds slept before an abort request is handled. The sleep runs on CompletableFuture's
     * default pool, so abortTransaction returns to its caller at once, and the abort checks run
     * about 100 ms later on that pool thread.
     */
    private static final int ABORT_DELAY = 100;
    final private TransactionComponent.Builder transactionComponentBuilder;
    /**
     * Source of the update-check, online-update and status workflows for accessories. Each
     * workflow is attached to its accessory in mResourceHandler while it runs. Being attached is
     * what makes the accessory count as busy for disconnect, cancel, status refresh and
     * transaction start.
     */
    private final AccessoryWorkflowProvider workflowFactory;
    private final MetricsSenderBoundary metricsSenderBoundary;
    private final VoidQueue voidQueue;
    private final MposDatabaseProvider databaseManager;
    /**
     * Built once in the constructor from the platform's storage key provider. The same instance is
     * passed to every storage manager, including those rebuilt by setProviderOptions, so stored
     * data keeps one cipher setup across option changes.
     */
    private final StringCipher storageEncryptor;


    /**
     * Accessories whose connect or cancel is still in flight. Background callbacks add and remove
     * entries concurrently, hence the synchronized wrapper. Iterating such a set still needs a
     * manual lock on it, which is why hardReset copies it inside synchronized
     * (mConnectingToAccessories).
     */
    private final Set<Accessory> mConnectingToAccessories = Collections
            .synchronizedSet(new HashSet<Accessory>());

    /**
     * Current options. They are replaced only by setProviderOptions, read when processors are
     * rebuilt, and read in startTransaction to re-sync feature toggles for the current merchant
     * and mode.
     */
    private ProviderOptions mProviderOptions;
    /**
     * Not final. hardReset replaces it with a fresh instance, which drops the record of connected
     * accessories, attached workflows, bound transactions and the metrics-submission flag in one
     * step.
     */
    private ResourceHandler mResourceHandler;
    /**
     * Rebuilt whenever the options change. The offline transaction and query processors take it as
     * an argument, so the create*Processors methods must run after it is reassigned, or the
     * offline processors keep the previous storage manager.
     */
    protected LegacyOfflineStorageManager mStorageManager;
    private PaymentDetailsFactory mPaymentDetailsFactory;
    private TransactionActionResponseFactory mTransactionActionResponseDataFactory;
    private TransactionActionSupportFactory mTransactionActionSupportFactory;
    private final FeatureToggleManager featureToggleManager;

    private final Profiler mProfiler;
    private final BackendServiceContext httpServiceWrapper;
    private final Executor backgroundWorkExecutor;
    private final BackendOperationService backendOperationService;

    /**
     * Static, so every provider in the process shares it. Only setProviderLocalConfiguration
     * writes it, and only in debug builds. Readers get a separate instance from
     * getProviderLocalConfiguration.
     */
    private static ProviderLocalConfiguration providerLocalConfiguration = new ProviderLocalConfiguration();

    /**
     * Static flag overwritten by each constructor from the platform toolkit, so the provider
     * constructed last decides it for the whole process.
     */
    private static boolean debugBuild = false;

    /**
     * Initialises state in a fixed order: options and factories first, then both configurations,
     * the receipt objects and the storage manager, and only then the processors.
     * createTransactionProcessors and createQueryProcessors read mOnlineConfiguration,
     * mOfflineConfiguration, receiptParameters, mStorageManager and featureToggleManager, so every
     * one of these must already be set when those calls run. Feature toggles are synced last, for
     * the initial merchant and mode.
     */
    public DefaultProvider(final MockConfiguration mockConfiguration,
                           final MockDelay mockDelay,
                           final MockState mockState,
                           final DelayConfig delayConfig,
                           final PlatformToolkit platformToolkit,
                           @Initial ProviderOptions initialProviderOptions,
                           Profiler profiler,
                           Executor backgroundWorkExecutor,
                           BackendServiceContext httpServiceWrapper,
                           FeatureToggleManager featureToggleManager,
                           TransactionComponent.Builder transactionComponentBuilder,
                           AccessoryWorkflowProvider workflowFactory,
                           MetricsSenderBoundary metricsSenderBoundary,
                           VoidQueue voidQueue,
                           MposDatabaseProvider databaseManager,
                           OkHttpClient httpClient,
                           AuthJwtBoundary authJwtBoundary,
                           BackendOperationService backendOperationService) {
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
        this.storageEncryptor = new FallbackStringCipher(new AesGcmStringCipher(platformToolkit.getStorageKeyProvider()));

        this.backendOperationService = backendOperationService;

        // initialProviderOptions must be non-null. It is dereferenced here, and its supported
        // actions and mode seed the inherited fields just below.
        Log.i(TAG, "Created Provider using: " + initialProviderOptions.getProviderMode());
        // Overwrites the process-wide static flag. From here on, setProviderLocalConfiguration
        // accepts or ignores new configurations based on the platform toolkit of this instance.
        debugBuild = platformToolkit.isDebugBuild();
        mProfiler = profiler;
        this.httpServiceWrapper = httpServiceWrapper;
        this.backgroundWorkExecutor = backgroundWorkExecutor;

        mProviderOptions = initialProviderOptions;
        mSupportedActions = initialProviderOptions.getSupportedActions();
        mProviderMode = initialProviderOptions.getProviderMode();
        DeviceInformation deviceInformation = mPlatformToolkit.getDeviceInformation();

        // Configures the process-wide live logger with constant suppliers, the injected JWT
        // boundary and the injected HTTP client. The base URL supplier captures
        // initialProviderOptions, so it keeps deriving the URL from the initial mode even after
        // setProviderOptions switches modes.
        MposLoggerUtils.INSTANCE.setupLiveLogger(() -> 10000L,
                                                 () -> 0L,
                                                 () -> 10,
                                                 authJwtBoundary,
                                                 () -> ProviderModeExtensionsKt.getBaseUrl(initialProviderOptions.getProviderMode()),
                                                 () -> httpClient);

        mPaymentDetailsFactory = new DefaultPaymentDetailsFactory();
        mTransactionActionResponseDataFactory = new DefaultTransactionActionResponseDataFactory();
        mTransactionActionSupportFactory = new DefaultTransactionActionSupportFactory();
        mResourceHandler = new ResourceHandler();
        mOnlineConfiguration = new OnlineConfiguration();
        mOfflineConfiguration = new OfflineConfiguration();
        // Receipt texts are loaded once, for the static locale sLocale. The receipt generator
        // built on the next line also holds mOfflineConfiguration, and it is later handed to the
        // offline transaction and query processors.
        receiptLocalization = new ReceiptLocalizationLoader(AssetsHandler.getInstance()).loadLocalization(sLocale);
        mReceiptFactory = new DefaultReceiptGenerator(sLocale, receiptLocalization, mOfflineConfiguration);
        // receiptParameters must exist before the processors are created, because both online
        // processors receive it. changeMaxReceiptLineLength later changes this same object instead
        // of replacing it.
        receiptParameters = new ReceiptParameters(getLocale(), null);

        // Built before the processors because the offline processors take it as an argument.
        // storageEncryptor was assigned above for the same reason.
        mStorageManager = ProviderHelper.createStorageManager(mockConfiguration,
                initialProviderOptions,
                deviceInformation,
                this,
                databaseManager,
                storageEncryptor);
        // Assigned before createTransactionProcessors runs. That method passes
        // featureToggleManager into the online transaction processor, and a final field read
        // before its assignment in the constructor would still be null.
        this.featureToggleManager = featureToggleManager;

        // All six processors (accessory, transaction and query, each online and offline) are built
        // by these three calls, and setProviderOptions repeats them in the same order.
        createAccessoryProcessors();
        createTransactionProcessors();
        createQueryProcessors();

        // Measurements started from here are tagged with the PROVIDER trigger source. The later
        // reset and persist calls in this class act only on that source.
        mProfiler.setProvider(this);
        mProfiler.setTriggerSource(Profiler.TriggerSource.PROVIDER);

        // First toggle sync, for the initial merchant and mode. setProviderOptions and every
        // startTransaction call sync again.
        this.featureToggleManager.sync(initialProviderOptions.getMerchantIdentifier(), initialProviderOptions.getProviderMode());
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
     * Swaps options at runtime. The storage manager is rebuilt first, then the cached online and
     * offline configuration and the whitelist cache are invalidated, and then all six processors
     * are recreated so they receive the new options and storage manager. The receipt generator,
     * receipt parameters and resource handler are kept, so accessories that are already connected
     * stay known to the provider.
     */
    @Override
    public void setProviderOptions(ProviderOptions options) {
        Log.i(TAG, "Changing provider options");
        mProviderOptions = options;
        mSupportedActions = options.getSupportedActions();
        mProviderMode = options.getProviderMode();
        mStorageManager = ProviderHelper.createStorageManager(mockConfiguration,
                options,
                mPlatformToolkit.getDeviceInformation(),
                this,
                databaseManager,
                storageEncryptor);


        // The same configuration objects are invalidated rather than replaced, so the processors
        // created next are handed the same references as before.
        mOnlineConfiguration.invalidate();
        mOfflineConfiguration.invalidate();
        mWhitelistCache.invalidate();

        createAccessoryProcessors();
        createTransactionProcessors();
        createQueryProcessors();

        // The sync follows the new merchant and mode, so toggles match the options that were just
        // set.
        featureToggleManager.sync(options.getMerchantIdentifier(), options.getProviderMode());
    }

    /**
     * The online accessory processor receives the online configuration, the whitelist cache and
     * the HTTP service. The offline one receives only the offline configuration. Both are rebuilt
     * whenever the options change.
     */
    private void createAccessoryProcessors() {
        mAccessoryProcessor = ProviderHelper.createAccessoryProcessor(mockConfiguration, mockDelay,
                mOnlineConfiguration, mWhitelistCache,
                mPlatformToolkit.getDeviceInformation(),
                this, mProviderOptions, httpServiceWrapper);
        mOfflineAccessoryProcessor = ProviderHelper
                .createOfflineAccessoryProcessor(mockConfiguration, mockDelay, mOfflineConfiguration,
                        this, mProviderOptions);
    }

    /**
     * Returns the accessory object at once, before the connection exists. The connection runs on
     * backgroundWorkExecutor, and its outcome arrives later as onAccessoryConnectSuccess or
     * onAccessoryConnectFailure. The toolkit's result is cast to AbstractAccessory on the caller's
     * thread, so any other Accessory type throws here rather than through the event queue.
     */
    @Override
    public Accessory connectToAccessory(AccessoryParameters accessoryParameters)
            throws MposRuntimeException {
        String logMessage = "connectToAccessory(...) with accessoryParameters=" + accessoryParameters;

        final AbstractAccessory accessory = (AbstractAccessory) mPlatformToolkit
                .createAccessory(accessoryParameters);
        accessory.setProvider(this);
        // Resetting the provider-triggered profiler data starts a fresh measurement session for
        // each connection. The accessory receives the same profiler, so its own measurements join
        // that session.
        mProfiler.resetFromTriggerSource(Profiler.TriggerSource.PROVIDER);
        accessory.setProfiler(mProfiler);

        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_CONNECT,
                "connecting to accessory '" + accessoryParameters.getAccessoryFamily().name() + "'");

        Task.call(() -> {
            // Added before connect so hardReset can cancel a connection that is still in flight.
            // Every exit removes it again: success, listener failure, and a failure thrown from
            // the task.
            mConnectingToAccessories.add(accessory);

                    accessory.connect(new SuccessFailureListener() {

                        @Override
                        public void onSuccess(Object payload) {
                            mProfiler.endMeasurement(Profiler.Category.ACCESSORY_CONNECT,
                                    "connection established to accessory");
                            // On success the profiler is bound to the accessory, then the
                            // accessory is registered both in mResourceHandler and in the
                            // provider's accessory list before the event fires. A listener
                            // reacting to onAccessoryConnectSuccess therefore already finds it
                            // connected, for example when it calls startTransaction.
                            mProfiler.setAccessory(accessory);
                            mConnectingToAccessories.remove(accessory);
                            mResourceHandler.addConnectedAccessory(accessory);
                            DefaultProvider.this.addAccessory(accessory);
                            mInternalEventQueue.onAccessoryConnectSuccess(accessory);
                        }

                        @Override
                        public void onFailure(MposError error) {
                            mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_CONNECT,
                                    error.toString());
                            mConnectingToAccessories.remove(accessory);
                            // Undoes any partial registration in both places and persists the
                            // profiler data, so the failed connect measurement is kept before
                            // listeners are told.
                            mResourceHandler.removeConnectedAccessory(accessory);
                            DefaultProvider.this.removeAccessory(accessory);
                            mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                            mInternalEventQueue.onAccessoryConnectFailure(error);
                        }
                    });

            return null;
        }, backgroundWorkExecutor).continueWith(task -> {
            // Runs only when the callable threw or the task was cancelled, for example when
            // connect itself throws synchronously. Results of a connect that did start arrive
            // through the listener above instead.
            if (task.isCancelled() || task.isFaulted()) {
                mConnectingToAccessories.remove(accessory);
                mInternalEventQueue.onAccessoryConnectFailure(new DefaultMposError(task.getError()));
            }
            return null;
        });

        return accessory;
    }

    /**
     * A null accessory only logs a warning; nothing is reported. The busy check runs inside the
     * background task, so a workflow or transaction attached after this call returns, but before
     * the task runs, still blocks it. A busy accessory gets onAccessoryDisconnectFailure with
     * ACCESSORY_BUSY and stays connected.
     */
    @Override
    public void disconnectFromAccessory(Accessory accessory) throws MposRuntimeException {
        if (accessory == null) {
            Log.w(TAG, "Can't disconnect from given accessory, it's null!");
            return;
        }

        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_DISCONNECT,
                "disconnecting from accessory '"
                        + accessory.getAccessoryParameters().getAccessoryFamily().name() + "'");

        Task.call(() -> {
            if (mResourceHandler.isAccessoryInWorkflow(accessory)
                    || mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
                mInternalEventQueue.onAccessoryDisconnectFailure(accessory, new DefaultMposError(
                        ErrorType.ACCESSORY_BUSY,
                        "Provider#cancelConnectToAccessory accessory is busy."));
                return null;
            }

                    ((AbstractAccessory) accessory)
                            .disconnect(new SuccessFailureListener() {

                                @Override
                                public void onSuccess(Object payload) {
                                    // Bookkeeping is removed only after the accessory confirms the
                                    // disconnect. On failure it stays registered as connected in
                                    // both mResourceHandler and the accessory list.
                                    mResourceHandler.removeConnectedAccessory(accessory);
                                    DefaultProvider.this.removeAccessory(accessory);
                                    mInternalEventQueue.onAccessoryDisconnectSuccess(accessory);
                                    mProfiler.endMeasurement(Profiler.Category.ACCESSORY_DISCONNECT,
                                            "disconnecting from accessory was successful");
                                }

                                @Override
                                public void onFailure(MposError error) {
                                    mProfiler.endMeasurementWithError(
                                            Profiler.Category.ACCESSORY_DISCONNECT,
                                            error.toString());
                                    mInternalEventQueue.onAccessoryDisconnectFailure(accessory, error);
                                }
                            });
                    return null;

        }, backgroundWorkExecutor).continueWith(task -> {
            // Catches errors thrown by the callable itself, such as the cast to AbstractAccessory
            // failing. These become a disconnect failure for the same accessory.
            if (task.isCancelled() || task.isFaulted()) {
                mInternalEventQueue.onAccessoryDisconnectFailure(accessory, new DefaultMposError(task.getError()));
            }
            return null;
        });
    }

    /**
     * Validates on the caller's thread and reports each rejection as
     * onAccessoryCancelConnectFailure: null (reported with a null accessory), not an
     * AbstractAccessory, busy, or already CONNECTED. A connected accessory is handled by
     * disconnectFromAccessory instead. Only after all four checks pass is disconnect run in the
     * background to stop the connection attempt.
     */
    @Override
    public void cancelConnectToAccessory(Accessory accessory) {
        if (accessory == null) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(null, new DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Provider#cancelConnectToAccessory required an accessory"));
            return;
        }
        if (!(accessory instanceof AbstractAccessory)) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Provider#cancelConnectToAccessory requires an AbstractAccessory instance"));
            return;
        }
        if (mResourceHandler.isAccessoryInWorkflow(accessory)
                || mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(
                    ErrorType.ACCESSORY_BUSY,
                    "Provider#cancelConnectToAccessory accessory is busy."));
            return;
        }
        if (accessory.getConnectionState() == AccessoryConnectionState.CONNECTED) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(
                    ErrorType.ACCESSORY_ERROR,
                    "Provider#cancelConnectToAccessory accessory is already connected."));
            return;
        }

        Task.call(() -> {
            ((AbstractAccessory) accessory).disconnect(new SuccessFailureListener() {

                @Override
                public void onSuccess(Object payload) {
                    // A confirmed cancel drops the accessory from the in-flight set. A listener
                    // failure leaves it there, so a later hardReset still treats it as connecting.
                    mConnectingToAccessories.remove(accessory);
                    mInternalEventQueue.onAccessoryCancelConnectSuccess(accessory);
                }

                @Override
                public void onFailure(MposError error) {
                    mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, error);
                }
            });
            return null;
        }, backgroundWorkExecutor).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                mConnectingToAccessories.remove(accessory);
                mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(task.getError()));
            }
            return null;
        });
    }

    /**
     * Online variant. It uses the online accessory processor and configuration directly, with no
     * configuration load, and any exception thrown by the shared check reaches the caller.
     */
    @Override
    public void checkUpdateRequirementForAccessory(Accessory accessory)
            throws MposRuntimeException {
        internalCheckUpdateRequirementForAccessory(mAccessoryProcessor,
                mOnlineConfiguration,
                accessory);
    }

    /**
     * Offline variant. It loads the offline configuration through checkOfflineProcessingEnabled
     * first. The check runs only if loading succeeds; otherwise the loader's error is sent as
     * onAccessoryCheckUpdateFailure and no workflow is created.
     */
    public void checkUpdateRequirementForAccessoryOffline(final Accessory accessory)
            throws MposRuntimeException {
        checkOfflineProcessingEnabled(new io.mpos.shared.util.SuccessFailureListener<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                internalCheckUpdateRequirementForAccessory(mOfflineAccessoryProcessor,
                        mOfflineConfiguration,
                        accessory);
            }

            @Override
            public void onFailure(MposError error) {
                mInternalEventQueue.onAccessoryCheckUpdateFailure(accessory, error);
            }
        });
    }

    /**
     * Shared by both check variants. A transaction-bound accessory is rejected through the event
     * queue, while an accessory that is not a PaymentAccessory throws MposRuntimeException to the
     * caller. Only a running transaction blocks the check here; another workflow already attached
     * to the accessory does not.
     */
    private void internalCheckUpdateRequirementForAccessory(AbstractMockProvider accessoryProcessor,
                                                            Configuration configuration, final Accessory accessory) {
        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            mInternalEventQueue.onAccessoryCheckUpdateFailure(accessory, new DefaultMposError(
                    ErrorType.ACCESSORY_BUSY));
            return;
        }

        if (!(accessory instanceof PaymentAccessory)) {
            throw new MposRuntimeException(
                    new DefaultMposError(
                            ErrorType.PARAMETER_INVALID,
                            "Only possible to check update requirement of a payment accessory."
                    ));
        }

        final AbstractPaymentAccessory paymentAccessory = (AbstractPaymentAccessory) accessory;
        // Cancels the display's pending idle-screen timeout before the workflow starts.
        // displayIdleScreen arms it again after a transaction ends.
        paymentAccessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

        final AccessoryUpdateCheckWorkflow workflow;
        // The workflow is chosen by configuration type. The OnlineConfiguration case uses
        // createOfflineWorkflow with the passed processor; any other configuration, such as
        // OfflineConfiguration, uses createOfflineAccessoryWorkflow, which takes no processor.
        // startTransaction_checkUpdateRequirementsAndWhitelist makes the same choice.
        if (configuration instanceof OnlineConfiguration) {
            workflow = workflowFactory.createOfflineWorkflow(accessoryProcessor, paymentAccessory);
        } else {
            workflow = workflowFactory.createOfflineAccessoryWorkflow(paymentAccessory);
        }

        // Attached before the check starts and detached in both check callbacks, so the accessory
        // counts as busy exactly while the check runs.
        mResourceHandler.attachWorkflow(workflow, accessory);

        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_UPDATE_CHECK,
                "starting update check for accessory");

        // Only the two check callbacks matter for this workflow. The update callbacks are left
        // empty because this path never applies an update.
        workflow.checkUpdate(new AccessoryUpdateListener() {

            @Override
            public void onAccessoryUpdateSuccess(Accessory accessory) {
                // do nothing
            }

            @Override
            public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {
                // do nothing
            }

            @Override
            public void onAccessoryCheckUpdateSuccess(Accessory accessory,
                                                      AccessoryUpdateRequirement requirement) {
                // The measurement message records both the requirement status and its components,
                // which keeps them in the persisted profiler data.
                mProfiler.endMeasurement(Profiler.Category.ACCESSORY_UPDATE_CHECK,
                        "completed check for accessory with status '" + requirement.getUpdateRequirementStatus() + "', components '" + requirement.getUpdateRequirementComponents() +"'");

                mResourceHandler.detachWorkflow(workflow, accessory);
                mInternalEventQueue.onAccessoryCheckUpdateSuccess(accessory, requirement);
            }

            @Override
            public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {
                mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE_CHECK,
                        error.toString());
                // Only the failure path persists the profiler data. The success path leaves the
                // measurement in the session for later persistence.
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                mResourceHandler.detachWorkflow(workflow, accessory);
                mInternalEventQueue.onAccessoryCheckUpdateFailure(accessory, error);
            }
        });
    }

    /**
     * Always uses the online accessory processor. There is no offline update variant.
     */
    @Override
    public void updateAccessory(Accessory accessory) {
        internalUpdateAccessory(mAccessoryProcessor, accessory);
    }

    /**
     * Starts the update measurement before validating, so the busy path has to end it with an
     * error itself. A transaction-bound accessory gets onAccessoryUpdateFailure with
     * ACCESSORY_BUSY. An accessory that is not a PaymentAccessory throws to the caller, and its
     * measurement stays open.
     */
    private void internalUpdateAccessory(AbstractMockProvider accessoryProcessor, final Accessory accessory) {
        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_UPDATE, "starting accessory update");
        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            final DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_BUSY);
            mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE,
                    error.toString());
            mInternalEventQueue.onAccessoryUpdateFailure(accessory, error);
            return;
        }

        if (!(accessory instanceof PaymentAccessory)) {
            throw new MposRuntimeException(
                    new DefaultMposError(
                            ErrorType.PARAMETER_INVALID,
                            "Only possible to update a payment accessory."
                    ));
        }

        AbstractPaymentAccessory paymentAccessory = (AbstractPaymentAccessory) accessory;
        paymentAccessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        // Continues on the caller's thread. The measurement begun above is ended in that method's
        // update callbacks.
        updateAccessoryAfterAuthentication(accessoryProcessor, accessory);
    }

    /**
     * Always goes through the online accessory processor, on the caller's thread, with no busy
     * check on the accessory.
     */
    @Override
    public void provisionAccessory(Accessory accessory) {
        internalProvisionAccessory(mAccessoryProcessor, accessory);
    }

    /**
     * An accessory that is not a PaymentAccessory throws to the caller after the measurement has
     * begun. On success, the whitelist returned by the processor replaces the online
     * configuration's whitelist accessories, and only then does onAccessoryProvisionSuccess fire.
     */
    private void internalProvisionAccessory(AbstractMockProvider accessoryProcessor,
                                            Accessory accessory) {
        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_PROVISION,
                "starting accessory provision");
        if (!(accessory instanceof PaymentAccessory)) {
            throw new MposRuntimeException(
                    new DefaultMposError(
                            ErrorType.PARAMETER_INVALID,
                            "Only possible to provision a payment accessory."
                    ));
        }

        accessoryProcessor.provisionAccessory((PaymentAccessory) accessory,
                new AccessoryProvisionCallback() {

                    @Override
                    public void success(PaymentAccessory accessory,
                                        Set<WhitelistAccessory> whitelistAccessorys) {
                        mProfiler.endMeasurement(Profiler.Category.ACCESSORY_PROVISION,
                                "completed accessory provision with success");
                        mOnlineConfiguration.setWhitelistAccessories(whitelistAccessorys);
                        mInternalEventQueue.onAccessoryProvisionSuccess(accessory);
                    }

                    @Override
                    public void failure(PaymentAccessory accessory, MposError error) {
                        mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_PROVISION,
                                error.toString());
                        mInternalEventQueue.onAccessoryProvisionFailure(accessory, error);
                    }
                });
    }

    /**
     * Refreshes the accessory's status in the background and, on success, posts
     * AccessoryBatteryStateChangedBusEvent on the event bus. A null accessory, or a busy one (any
     * attached workflow or a running transaction), is skipped with only a log warning; no failure
     * event is sent.
     */
    @Override
    public void updateAccessoryState(Accessory accessory) {
        if (accessory == null) {
            Log.w(TAG, "Can't update the state of the given accessory, it's null!");
            return;
        }

        if (mResourceHandler.isAccessoryInWorkflow(accessory)) {
            Log.w(TAG, "Can't update the state of the given accessory, it's busy!");
            return;
        }

        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            Log.w(TAG, "Can't update the state of the given accessory, it's busy!");
            return;
        }

        Task.call(() -> {
            // The workflow is attached before the status check starts and detached in both
            // callbacks. The bus event reads battery state and level from the originally passed
            // accessory object after the status check has completed.
            AccessoryStatusWorkflow workflow = workflowFactory.createAccessoryStatusWorkflow((AbstractPaymentAccessory) accessory);
            mResourceHandler.attachWorkflow(workflow, accessory);
            workflow.checkAccessoryStatus(GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((finishedWorkflow, updatedAccessory) -> {
                BusProvider.getInstance().post(new AccessoryBatteryStateChangedBusEvent(accessory,
                                                                                        accessory.getBatteryState(),
                                                                                        accessory.getBatteryLevel()));
                mResourceHandler.detachWorkflow(finishedWorkflow, updatedAccessory);
            }, (failedWorkflow, error) -> {
                Log.w(TAG, "Can't update the state of the given accessory error=" + error);
                mResourceHandler.detachWorkflow(failedWorkflow, accessory);
            }));
            return null;
        }, backgroundWorkExecutor);
    }

    /**
     * Builds an update-check workflow and hands it to an online workflow that performs the update;
     * only the online workflow is attached to the accessory. The update callbacks end the
     * ACCESSORY_UPDATE measurement begun in internalUpdateAccessory, detach the workflow and
     * report the result. The check callbacks are left empty.
     */
    private void updateAccessoryAfterAuthentication(AbstractMockProvider accessoryProcessor, final Accessory accessory) {
        final AccessoryUpdateCheckWorkflow updateCheckWorkflow = workflowFactory.createOfflineWorkflow(accessoryProcessor,
                (AbstractPaymentAccessory) accessory);
        final OnlineWorkflow workflow = workflowFactory.createOnlineWorkflow(accessoryProcessor,
                (AbstractPaymentAccessory) accessory,
                updateCheckWorkflow);
        mResourceHandler.attachWorkflow(workflow, accessory);
        workflow.checkUpdate(new AccessoryUpdateListener() {

            @Override
            public void onAccessoryUpdateSuccess(Accessory accessory) {
                mProfiler.endMeasurement(Profiler.Category.ACCESSORY_UPDATE,
                        "accessory updated");
                mResourceHandler.detachWorkflow(workflow, accessory);
                mInternalEventQueue.onAccessoryUpdateSuccess(accessory);
            }

            @Override
            public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {
                mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE,
                        error.toString());
                mResourceHandler.detachWorkflow(workflow, accessory);
                mInternalEventQueue.onAccessoryUpdateFailure(accessory, error);
            }

            @Override
            public void onAccessoryCheckUpdateSuccess(Accessory accessory,
                                                      AccessoryUpdateRequirement requirement) {
                // do nothing
            }

            @Override
            public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {
                // do nothing
            }
        });
    }

    /**
     * Online registration through mTransactionProcessor, with no configuration load.
     */
    @Override
    public void registerTransaction(TransactionParameters transactionParameters)
            throws MposRuntimeException {
        internalRegisterTransaction(mTransactionProcessor, transactionParameters);
    }

    /**
     * Loads the offline configuration first. If loading fails, the loader's error becomes
     * onTransactionRegisterFailure and the offline processor is never called.
     */
    public void registerTransactionOffline(final TransactionParameters transactionParameters)
            throws MposRuntimeException {
        checkOfflineProcessingEnabled(new io.mpos.shared.util.SuccessFailureListener<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                internalRegisterTransaction(mOfflineTransactionProcessor, transactionParameters);
            }

            @Override
            public void onFailure(MposError error) {
                mInternalEventQueue.onTransactionRegisterFailure(error);
            }
        });
    }

    /**
     * Registers in the background and passes the connected accessory's details to the processor.
     * getConnectedAccessory() is dereferenced directly, so with no connected accessory the call
     * throws inside the task and the continuation reports onTransactionRegisterFailure. On success
     * the profiler is bound to the new transaction before listeners are told.
     */
    private void internalRegisterTransaction(TransactionProcessor transactionProcessor,
                                             TransactionParameters transactionParameters) throws MposRuntimeException {
        Task.call(() -> {

                    mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REGISTRATION,
                            "registering transaction");

                    transactionProcessor
                            .registerTransaction(transactionParameters,
                                    getConnectedAccessory().getAccessoryDetails(),
                                    new TransactionCapabilitiesCallback() {

                                        @Override
                                        public void success(BaseTransaction transaction,
                                                            AdditionalAccessoryCapabilities caps) {
                                            mProfiler.endMeasurement(
                                                    Profiler.Category.TRANSACTION_REGISTRATION,
                                                    "registered " + transaction.getMode().name()
                                                            + " transaction with id '" + transaction
                                                            .getIdentifier());
                                            mProfiler.setTransaction(transaction);
                                            mInternalEventQueue.onTransactionRegisterSuccess(transaction);
                                        }

                                        @Override
                                        public void failure(MposError error) {
                                            mProfiler.endMeasurementWithError(
                                                    Profiler.Category.TRANSACTION_REGISTRATION,
                                                    error.toString());
                                            mInternalEventQueue.onTransactionRegisterFailure(error);
                                            mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                                        }
                                    });
                    return null;
                }, backgroundWorkExecutor).continueWith(task -> {
                    // Mirrors the callback failure path: it closes the measurement, reports, and
                    // persists the profiler data, so a thrown error and a processor failure leave
                    // the same trace.
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError error = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REGISTRATION, error.toString());
                        mInternalEventQueue.onTransactionRegisterFailure(error);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });
    }

    /**
     * Validates the session identifier on the caller's thread before anything is queued. The
     * lookup always goes through mTransactionProcessor, unlike the lookup by transaction
     * identifier, which uses the query processor.
     */
    @Override
    public void lookupTransactionWithSessionIdentifier(String sessionIdentifier) throws MposRuntimeException {

        ParameterValidator.checkNullOrEmpty(Arrays.asList(sessionIdentifier), Arrays
                .asList("identifier"));

        Task.call(() -> {

                    mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_LOOKUP,
                            "staring transaction lookup with session identifier '"
                                    + sessionIdentifier + "'");

                    // Read inside the task, so it reflects the accessories connected when the
                    // lookup runs rather than when it was requested.
                    String serialNumber = getConnectedAccessorySerialNumber();

                    mTransactionProcessor.lookupTransactionWithSessionIdentifier(
                            sessionIdentifier,
                            serialNumber,
                            new AccessoryTransactionCallback() {

                                @Override
                                public void success(String sessionIdentifier,
                                                    BaseTransaction transaction,
                                                    AdditionalAccessoryCapabilities caps) {
                                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP,
                                            "transaction with session identifier found, transaction identifier '"
                                                    + transaction.getIdentifier() + "'");
                                    mProfiler.setTransaction(transaction);
                                    mInternalEventQueue
                                            .onTransactionLookupWithSessionIdentifierSuccess(
                                                    sessionIdentifier, transaction);
                                }

                                @Override
                                public void failure(String sessionIdentifier, MposError error) {
                                    mProfiler.endMeasurementWithError(
                                            Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                                    mInternalEventQueue
                                            .onTransactionLookupWithSessionIdentifierFailure(
                                                    sessionIdentifier, error);
                                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                                }
                            });
                    return null;
                }, backgroundWorkExecutor).continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError error = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                        mInternalEventQueue.onTransactionLookupWithSessionIdentifierFailure(sessionIdentifier, error);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });
    }

    /**
     * Null-safe form of getConnectedAccessory(): with no connected accessory, or none with
     * details, it returns an empty string instead of throwing.
     */
    private String getConnectedAccessorySerialNumber() {
        String defaultValue = "";
        Accessory connectedAccessory = getConnectedAccessory();
        return connectedAccessory != null && connectedAccessory.getAccessoryDetails() != null ?
                connectedAccessory.getAccessoryDetails().getSerialNumber() :
                defaultValue;
    }

    /**
     * Walks getAccessories() in order, keeps those mResourceHandler reports as connected, collects
     * them into a set for counting and reduces to the last one. Example: A connected, B not, C
     * connected returns C and warns about 2; none connected returns null and warns about 0. peek
     * runs for every kept element because reduce consumes the whole stream.
     */
    private Accessory getConnectedAccessory() {
        final Set<Accessory> connectedAccessories = new HashSet<>();
        final Accessory lastConnectedAccessory = getAccessories().stream()
                .filter(mResourceHandler::isConnected)
                .peek(connectedAccessories::add)
                .reduce(null, (prev, current) -> current);

        if(connectedAccessories.size() != 1) {
            Log.w(TAG, String.format("Found %d connected accessories, expected 1. " +
                    "Log extraction might not work properly", connectedAccessories.size()));
        }

        return lastConnectedAccessory;
    }

    /**
     * Validates on the caller's thread and then queries through the online query processor, not
     * mTransactionProcessor as the session-identifier lookup does.
     */
    @Override
    public void lookupTransactionWithTransactionIdentifier(String identifier)
            throws MposRuntimeException {

        ParameterValidator.checkNullOrEmpty(Arrays.asList(identifier), Arrays.asList("identifier"));
        internalLookupTransactionWithTransactionIdentifier(mTransactionQueryProcessor, identifier);
    }

    /**
     * Validation runs before the offline configuration loads, so a bad identifier is rejected
     * without touching storage. A load failure becomes
     * onTransactionLookupWithTransactionIdentifierFailure.
     */
    public void lookupTransactionWithTransactionIdentifierOffline(final String identifier)
            throws MposRuntimeException {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(identifier), Arrays.asList("identifier"));

        checkOfflineProcessingEnabled(new io.mpos.shared.util.SuccessFailureListener<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                internalLookupTransactionWithTransactionIdentifier(mOfflineTransactionQueryProcessor, identifier);
            }

            @Override
            public void onFailure(MposError error) {
                mInternalEventQueue.onTransactionLookupWithTransactionIdentifierFailure(identifier, error);
            }
        });
    }

    /**
     * Shared by the online and offline lookups; only the processor differs. The serial number is
     * read inside the task. Callback failures and thrown errors both end the TRANSACTION_LOOKUP
     * measurement, report the identifier with the error, and persist the profiler data.
     */
    private void internalLookupTransactionWithTransactionIdentifier(AbstractMockTransactionProvider processor,
                                                                    String identifier) throws MposRuntimeException {
        Task.call(() -> {
                    mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_LOOKUP,
                            "staring transaction lookup with transaction identifier '"
                                    + identifier + "'");

                    processor.lookupTransactionWithTransactionIdentifier(
                            identifier,
                            getConnectedAccessorySerialNumber(),
                            new AccessoryTransactionCallback() {

                                @Override
                                public void success(String identifier,
                                                    BaseTransaction transaction,
                                                    AdditionalAccessoryCapabilities caps) {
                                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP,
                                            "transaction with transaction identifier found, transaction identifier '"
                                                    + transaction.getIdentifier() + "'");
                                    mProfiler.setTransaction(transaction);
                                    mInternalEventQueue
                                            .onTransactionLookupWithTransactionIdentifierSuccess(
                                                    identifier, transaction);
                                }

                                @Override
                                public void failure(String identifier, MposError error) {
                                    mProfiler.endMeasurementWithError(
                                            Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                                    mInternalEventQueue
                                            .onTransactionLookupWithTransactionIdentifierFailure(
                                                    identifier, error);
                                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                                }
                            });
                    return null;
                }, backgroundWorkExecutor).continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError error = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                        mInternalEventQueue.onTransactionLookupWithTransactionIdentifierFailure(identifier, error);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });
    }

    /**
     * Logs the start and re-syncs feature toggles on the caller's thread, then runs the
     * precondition chain on backgroundWorkExecutor. Anything thrown in that chain ends the
     * transaction through returnTransactionFailure, which releases the accessory and notifies
     * listeners.
     */
    @Override
    public void startTransaction(BaseTransaction transaction, Accessory accessory) throws MposRuntimeException {
        liveLogger.info("Starting transaction", Collections.emptyMap());
        featureToggleManager.sync(mProviderOptions.getMerchantIdentifier(), mProviderOptions.getProviderMode());

        Task.call(() -> {
            startTransaction_queued(transaction, accessory);
            return null;
        }, backgroundWorkExecutor).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                returnTransactionFailure(transaction, error);
            }
            return null;
        });
    }

    /**
     * Clears only the whitelist cache; both configurations are left as they are.
     */
    public void invalidateCache() {
        mWhitelistCache.invalidate();
    }

    /**
     * Checks in order: the accessory is a PaymentAccessory, has no attached workflow, has no
     * transaction, and canTransaction accepts this pair. The first check fails with
     * ACCESSORY_ERROR and the other three with ACCESSORY_BUSY, all through
     * returnTransactionFailure, which also ends the TRANSACTION_PROCESSING measurement begun
     * below. Passing every check binds the transaction and the accessory before the mode branch.
     */
    private void startTransaction_queued(BaseTransaction transaction, Accessory accessory)
            throws MposRuntimeException {

        Log.i(TAG, "checking transaction preconditions");
        // Every path from here ends this measurement through returnTransactionSuccess or
        // returnTransactionFailure, including the early precondition failures.
        mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING,
                "starting processing transaction");

        if (!(accessory instanceof PaymentAccessory)) {
            returnTransactionFailure(transaction,
                    new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            return;
        }

        if (mResourceHandler.isAccessoryInWorkflow(accessory)) {
            returnTransactionFailure(transaction,
                    new DefaultMposError(ErrorType.ACCESSORY_BUSY));
            return;
        }
        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            returnTransactionFailure(transaction,
                    new DefaultMposError(ErrorType.ACCESSORY_BUSY));
            return;
        }

        if (!mResourceHandler.canTransaction(transaction, accessory)) {
            returnTransactionFailure(transaction,
                    new DefaultMposError(ErrorType.ACCESSORY_BUSY));
            return;
        }

        // The cast assumes transactions come from this provider's registration path. Any other
        // BaseTransaction throws here, inside the task, after the checks have passed.
        DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;

        // Attached before any asynchronous step, so a second startTransaction on the same
        // accessory is rejected as busy by the checks above while this transaction runs.
        mResourceHandler.attachTransaction(transaction, accessory);
        defaultTransaction.setAccessory((AbstractPaymentAccessory) accessory);
        defaultTransaction.setProvider(this);
        // Resets the accessory's state shared across transactions and cancels its idle-screen
        // timer. The returnTransaction* methods arm the timer again through displayIdleScreen.
        defaultTransaction.getAccessory().resetGlobalStateBeforeTransaction();
        defaultTransaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

        // Offline transactions load the offline configuration first. Online ones pick their route
        // from the workflow type and the transaction type.
        if (transaction.getMode() == TransactionMode.OFFLINE) {
            startTransactions_checkOfflineProcessingEnabled(defaultTransaction);
        } else {
            TransactionType type = transaction.getType();

            // A gift-card workflow of type ACTIVATION, BALANCE_INQUIRY, CHARGE or CASHOUT skips
            // the update check and card resolution and starts the payment workflow directly. A
            // gift-card transaction of any other type, or a CHARGE in another workflow, takes the
            // update-check path.
            if (((DefaultTransaction) transaction).getWorkflow() == TransactionWorkflowType.GIFT_CARD &&
                    Helper.isInEnum(type, TransactionType.ACTIVATION,
                                                        TransactionType.BALANCE_INQUIRY,
                                                        TransactionType.CHARGE,
                                                        TransactionType.CASHOUT)) {
                startTransaction_withoutResolveCard(defaultTransaction, mOnlineConfiguration);
            } else {
                startTransaction_checkUpdateRequirementsAndWhitelist(defaultTransaction, mOnlineConfiguration);
            }
        }
    }

    /**
     * Offline start path. A configuration that fails to load ends the transaction with the
     * loader's error. On success the update check runs against mOfflineConfiguration, so the
     * offline accessory workflow is chosen.
     */
    private void startTransactions_checkOfflineProcessingEnabled(final DefaultTransaction transaction) {
        checkOfflineProcessingEnabled(new io.mpos.shared.util.SuccessFailureListener<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                startTransaction_checkUpdateRequirementsAndWhitelist(transaction, mOfflineConfiguration);
            }

            @Override
            public void onFailure(MposError error) {
                returnTransactionFailure(transaction, error);
            }
        });
    }

    /**
     * Builds a new loader on each call, over the shared mOfflineConfiguration and the current
     * storage manager's configuration storage. Every caller ignores the configuration passed to
     * onSuccess and reads the fields or processors directly.
     */
    private void checkOfflineProcessingEnabled(
            final io.mpos.shared.util.SuccessFailureListener<Configuration> listener) {
        new OfflineConfigurationLoader(mOfflineConfiguration,
                mStorageManager.getConfigurationStorage())
                .loadConfiguration(listener);
    }

    /**
     * First step of the card path. It picks the accessory processor from the transaction mode,
     * attaches an update-check workflow to the accessory, and lets the check result decide whether
     * card resolution starts.
     */
    private void startTransaction_checkUpdateRequirementsAndWhitelist(
            final DefaultTransaction transaction, final Configuration configuration) {

        Log.i(TAG, "checking update requirement");
        AbstractMockProvider accessoryProcessor = getAccessoryProcessor(transaction);
        AbstractPaymentAccessory accessory = transaction.getAccessory();

        final AccessoryUpdateCheckWorkflow workflow;
        if (configuration instanceof OnlineConfiguration) {
            workflow = workflowFactory.createOfflineWorkflow(accessoryProcessor, accessory);
        } else {
            workflow = workflowFactory.createOfflineAccessoryWorkflow(accessory);
        }
        mResourceHandler.attachWorkflow(workflow, accessory);
        workflow.checkUpdate(new AccessoryUpdateListener() {

            @Override
            public void onAccessoryUpdateSuccess(Accessory accessory) {
                // do nothing
            }

            @Override
            public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {
                // do nothing
            }

            @Override
            public void onAccessoryCheckUpdateSuccess(Accessory accessory,
                                                      AccessoryUpdateRequirement updateRequirement) {
                // Detached first on every branch, so neither returnTransactionFailure nor the card
                // workflow that follows finds the check workflow still attached to the accessory.
                mResourceHandler.detachWorkflow(workflow, accessory);

                // Three outcomes. A null requirement fails with SERVER_INVALID_RESPONSE, and
                // UPDATE_AVAILABLE_AND_REQUIRED fails with ACCESSORY_REQUIRES_UPDATE. Any other
                // status continues to card resolution with the same configuration.
                if (updateRequirement == null) {
                    Log.w(TAG, "accessory update did not produce the desired result: (null) update requirement");
                    returnTransactionFailure(transaction, new DefaultMposError(
                            ErrorType.SERVER_INVALID_RESPONSE));
                } else if (updateRequirement.getUpdateRequirementStatus() == AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED) {
                    Log.w(TAG, "accessory did not pass update check");
                    returnTransactionFailure(transaction, new DefaultMposError(
                            ErrorType.ACCESSORY_REQUIRES_UPDATE));
                } else {
                    Log.i(TAG, "accessory passed all update checks");
                    startTransaction_resolveCard(transaction, configuration);
                }
            }

            @Override
            public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {
                // The workflow's own error is passed through unchanged, so listeners can tell a
                // whitelist rejection from a network failure by its type.
                Log.w(TAG, "accessor update check failed, either not on whitelist or server not reachable");
                mResourceHandler.detachWorkflow(workflow, accessory);
                returnTransactionFailure(transaction, error);
            }
        });
    }

    /**
     * Builds a per-transaction component from the configuration and the transaction and runs its
     * default workflow. That workflow serves as both the interaction target and the abort handle.
     * Approved goes to returnTransactionSuccess; declined, aborted and failed all go to
     * returnTransactionFailure, which picks the event from the transaction's status.
     */
    private void startTransaction_resolveCard(DefaultTransaction transaction,
                                              Configuration configuration) {
        Log.i(TAG, "resolving card");
        DefaultTransactionWorkflow workflow = transactionComponentBuilder
                .configuration(configuration)
                .transaction(transaction)
                .build()
                .defaultTransactionWorkflow();

        // Registering the workflow as interaction and abort handle is what lets
        // continueTransaction and abortTransaction reach it. It can also post
        // TransactionStateChangedBusEvent if the transaction's abortability changes.
        updateTransactionWorkflows(transaction, workflow, workflow);


        workflow.start(transaction,
                new TransactionListener() {
                    @Override
                    public void onTransactionApproved(BaseTransaction transaction) {
                        returnTransactionSuccess(transaction);
                    }

                    @Override
                    public void onTransactionDeclined(BaseTransaction transaction) {
                        // The null error is not used when the status is DECLINED, because
                        // returnTransactionFailure then sends onTransactionDeclined. The same
                        // holds for ABORTED in the callback below.
                        returnTransactionFailure(transaction, null);
                    }

                    @Override
                    public void onTransactionAborted(BaseTransaction transaction) {
                        returnTransactionFailure(transaction, null);
                    }

                    @Override
                    public void onTransactionFailure(BaseTransaction transaction, MposError error) {
                        returnTransactionFailure(transaction, error);
                    }

                    @Override
                    public void onTransactionActionRequired(BaseTransaction transaction,
                                                            TransactionAction action, TransactionActionSupport actionSupport) {
                        // Opens a measurement that continueTransaction closes when the app answers
                        // the action.
                        mProfiler.beginMeasurement(
                                Profiler.Category.TRANSACTION_PROCESSING_ACTION_REQUIRED,
                                "action required for transaction processing '" + action.name()
                                        + "'");
                        mInternalEventQueue.onTransactionActionRequired(transaction, action,
                                actionSupport);
                    }

                    // The workflow's abort results are left empty here. abortTransactionWithReason
                    // reports them through its own ResultListener.
                    @Override
                    public void onTransactionAbortSuccess(BaseTransaction transaction) {
                        // do nothing
                    }

                    @Override
                    public void onTransactionAbortFailure(BaseTransaction transaction,
                                                          MposError error) {
                        // do nothing
                    }
                });
    }

    /**
     * Gift-card route. It takes the payment workflow from the same per-transaction component and
     * starts it with no update check, after registering it as interaction and abort handle. Only
     * the four terminal callbacks are overridden, and they route exactly like those of the card
     * path.
     */
    private void startTransaction_withoutResolveCard(DefaultTransaction transaction,
                                                     Configuration configuration) {
        Log.i(TAG, "startTransaction_withoutResolveCard");

        final StartableWorkflowInteraction workflow = transactionComponentBuilder
                .configuration(configuration)
                .transaction(transaction)
                .build()
                .paymentWorkflow();

        updateTransactionWorkflows(transaction, workflow, workflow);

        workflow.start(new EmptyTransactionListener() {
            @Override
            public void onTransactionApproved(BaseTransaction transaction) {
                returnTransactionSuccess(transaction);
            }

            @Override
            public void onTransactionDeclined(BaseTransaction transaction) {
                returnTransactionFailure(transaction, null);
            }

            @Override
            public void onTransactionAborted(BaseTransaction transaction) {
                returnTransactionFailure(transaction, null);
            }

            @Override
            public void onTransactionFailure(BaseTransaction transaction, MposError error) {
                returnTransactionFailure(transaction, error);
            }
        });
    }

    /**
     * Runs an alternative payment method. The transaction is attached without an accessory, so it
     * counts as ongoing but blocks no accessory. Terminal results are sent to the event queue
     * first and the transaction is cleared afterwards, the reverse of returnTransactionSuccess and
     * returnTransactionFailure, and the profiler and idle screen are not touched. A thrown error
     * reports onTransactionFailure with a null transaction.
     */
    @Override
    public void executeTransaction(BaseTransaction transaction, AccountParameters accountParameters)
            throws MposRuntimeException {

        // Attached on the caller's thread before queueing, so isAnyTransactionOngoing already
        // reports true while the workflow is still being built.
        mResourceHandler.attachTransaction(transaction);
        ((DefaultTransaction) transaction).setProvider(this);

        Task.call(() -> {

                    AlternativeMethodTransactionWorkflow workflow = ProviderHelper
                            .createAlternativeMethodTransactionWorkflow(
                                    (DefaultTransaction) transaction,
                                    mProfiler, mTransactionProcessor,
                                    mTransactionQueryProcessor, delayConfig,
                                    getLocale(), voidQueue,
                                    getProviderOptions(),
                                    featureToggleManager,
                                    new TransactionListener() {

                                        @Override
                                        public void onTransactionApproved(
                                                final BaseTransaction transaction) {
                                            mInternalEventQueue.onTransactionApproved(transaction);
                                            clearTransaction((DefaultTransaction) transaction);
                                        }

                                        @Override
                                        public void onTransactionDeclined(
                                                final BaseTransaction transaction) {
                                            mInternalEventQueue.onTransactionDeclined(transaction);
                                            clearTransaction((DefaultTransaction) transaction);
                                        }

                                        @Override
                                        public void onTransactionAborted(
                                                final BaseTransaction transaction) {
                                            mInternalEventQueue.onTransactionAborted(transaction);
                                            clearTransaction((DefaultTransaction) transaction);
                                        }

                                        @Override
                                        public void onTransactionFailure(
                                                final BaseTransaction transaction,
                                                final MposError error) {
                                            mInternalEventQueue.onTransactionFailure(transaction,
                                                    error);
                                            clearTransaction((DefaultTransaction) transaction);
                                        }

                                        @Override
                                        public void onTransactionActionRequired(
                                                BaseTransaction transaction,
                                                TransactionAction action,
                                                TransactionActionSupport actionSupport) {
                                            //do nothing.
                                        }

                                        @Override
                                        public void onTransactionAbortSuccess(
                                                BaseTransaction transaction) {
                                            // Unlike the card workflows, abort results of this
                                            // workflow are forwarded here, with the transaction.
                                            mInternalEventQueue
                                                    .onTransactionAbortSuccess(transaction);

                                        }

                                        @Override
                                        public void onTransactionAbortFailure(
                                                BaseTransaction transaction, MposError error) {
                                            mInternalEventQueue
                                                    .onTransactionAbortFailure(transaction, error);
                                        }
                                    });
                    // Only the abort handle is registered; the interaction is null, so the
                    // transaction and any accessory it gets receive no workflow interaction.
                    updateTransactionWorkflows((DefaultTransaction) transaction, null, workflow);

                    ((DefaultTransaction) transaction)
                            .setAccessory((AbstractPaymentAccessory) DefaultProvider.this
                                    .getConnectedAccessory());

                    // By this point the transaction holds the workflow handle and the last
                    // connected accessory, which is null when none is connected.
                    workflow.start(accountParameters);
                    return null;
                }, backgroundWorkExecutor)
                .continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError error = new DefaultMposError(task.getError());
                        mInternalEventQueue.onTransactionFailure(null, error);
                    }
                    return null;
                });
    }

    /**
     * Order matters: the idle screen is armed and the transaction is cleared before the event
     * fires. A listener reacting to onTransactionApproved therefore finds the accessory free and
     * not blocked as ACCESSORY_BUSY. Profiler data is persisted just before the event.
     */
    private void returnTransactionSuccess(BaseTransaction transaction) {
        DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;

        displayIdleScreen(defaultTransaction.getAccessory());

        clearTransaction(defaultTransaction);

        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING,
                mProfiler.createTransactionMessage("transaction processing finished", transaction));
        logTransactionFinished(transaction);

        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
        mInternalEventQueue.onTransactionApproved(transaction);
    }

    /**
     * Same clean-up order as the success path, and then the event is chosen from the status, not
     * the error. Example: a declined card leaves status DECLINED and goes to
     * onTransactionDeclined; a precondition error on an INITIALIZED transaction goes to
     * onTransactionFailure with that error.
     */
    private void returnTransactionFailure(BaseTransaction transaction, MposError error) {
        DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;

        displayIdleScreen(defaultTransaction.getAccessory());

        clearTransaction(defaultTransaction);

        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING,
                mProfiler.createTransactionMessage("transaction processing finished", transaction));
        logTransactionFinished(transaction);

        if (transaction.getStatus() == TransactionStatus.DECLINED) {
            mInternalEventQueue.onTransactionDeclined(transaction);
        } else if (transaction.getStatus() == TransactionStatus.ABORTED) {
            mInternalEventQueue.onTransactionAborted(transaction);
        } else {
            mInternalEventQueue.onTransactionFailure(transaction, error);
        }

        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
    }

    private void returnTransactionAbortSuccess(BaseTransaction transaction) {
        mInternalEventQueue.onTransactionAbortSuccess(transaction);
    }

    private void returnTransactionAbortFailure(BaseTransaction transaction, MposError error) {
        mInternalEventQueue.onTransactionAbortFailure(transaction, error);
    }

    /**
     * Detaches the workflow handles, the accessory and the provider from the transaction and frees
     * it in mResourceHandler. The accessory-less detach is used when no accessory was set, as can
     * happen after executeTransaction. canBeAborted is sampled first, and a
     * TransactionStateChangedBusEvent is posted only if clearing changed it.
     */
    private void clearTransaction(DefaultTransaction transaction) {
        boolean canBeAborted = transaction.canBeAborted();
        // Read before setAccessory(null) below, because the detach needs the accessory the
        // transaction was bound to.
        AbstractPaymentAccessory accessory = transaction.getAccessory();
        transaction.setWorkflowInteraction(null);
        transaction.setWorkflowAbort(null);
        transaction.setAccessory(null);
        transaction.setProvider(null);
        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
        if (accessory == null) {
            mResourceHandler.detachTransaction(transaction);
        } else {
            mResourceHandler.detachTransaction(transaction, accessory);
        }
        if (canBeAborted != transaction.canBeAborted()) {
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(transaction,
                    transaction.getState(), transaction.canBeAborted()));
        }

    }

    /**
     * Sets both handles on the transaction and passes the interaction on to its accessory, if it
     * has one. Like clearTransaction, it compares canBeAborted before and after and posts a state
     * event only when the value differs.
     */
    private void updateTransactionWorkflows(DefaultTransaction transaction,
                                            WorkflowInteraction interaction,
                                            Abortable2 workflowAbort) {

        boolean canBeAborted = transaction.canBeAborted();

        transaction.setWorkflowInteraction(interaction);
        transaction.setWorkflowAbort(workflowAbort);
        if (transaction.getAccessory() != null) {
            transaction.getAccessory().setWorkflowInteraction(interaction);
        }
        if (canBeAborted != transaction.canBeAborted()) {
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(transaction,
                    transaction.getState(), transaction.canBeAborted()));
        }
    }

    /**
     * Closes the action-required measurement first, even when the call is then rejected. With no
     * ongoing transaction at all, the given transaction ends as failed. Otherwise the action and
     * its response go to the interaction registered by updateTransactionWorkflows on the
     * background executor, and a thrown error ends the transaction.
     */
    @Override
    public void continueTransaction(final BaseTransaction transaction, final TransactionAction action, final TransactionActionResponse transactionActionResponse)
            throws MposRuntimeException {

        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ACTION_REQUIRED,
                "action required completed");
        if (!mResourceHandler.isAnyTransactionOngoing()) {
            returnTransactionFailure(transaction, new DefaultMposError(
                    new RuntimeException("there is no active transaction going on")));
            return;
        }

        Task.call(() -> {

                    ((DefaultTransaction) transaction).getWorkflowInteraction().continueWithAction(action, transactionActionResponse);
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
     * Defaults to MERCHANT_ABORTED, the only reason accepted once processing has started.
     */
    @Override
    public void abortTransaction(BaseTransaction transaction)
            throws MposRuntimeException {
        abortTransaction(transaction, AbortReason.MERCHANT_ABORTED);
    }

    /**
     * Waits ABORT_DELAY milliseconds on CompletableFuture's default pool and then aborts on that
     * thread; the caller returns at once. If the sleep is interrupted, the flag is restored and
     * the stage completes exceptionally, so thenRun skips the abort and nothing is reported.
     */
    @Override
    public void abortTransaction(final BaseTransaction transaction, final AbortReason abortReason)
            throws MposRuntimeException {
        CompletableFuture.runAsync(() -> {
            try {
                TimeUnit.MILLISECONDS.sleep(ABORT_DELAY);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }).thenRun(() -> abortTransactionWithReason(transaction, abortReason));
    }

    /**
     * Voids a transaction known only by its session identifier through the online processor, on
     * the caller's thread. Results use the abort events that carry no transaction.
     */
    @Override
    public void abortTransaction(final String sessionIdentifier, final AbortReason abortReason) {
        mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT,
                "starting merchant abort transaction using session identifier");

        mTransactionProcessor.voidTransaction(sessionIdentifier, getLocale(), abortReason, new TransactionFailureCallback() {
            @Override
            public void success(BaseTransaction transaction) {
                mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT,
                        "merchant abort completed");

                mInternalEventQueue.onTransactionAbortSuccess();
            }

            @Override
            public void failure(BaseTransaction transaction, MposError mposError) {
                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ABORT,
                        mposError.toString());

                mInternalEventQueue.onTransactionAbortFailure(mposError);
            }
        });
    }

    /**
     * Decision order: a registered but unstarted transaction is voided with any reason; otherwise,
     * with nothing ongoing, the transaction ends as failed; otherwise a reason other than
     * MERCHANT_ABORTED is refused; otherwise the registered abort handle runs in the background.
     */
    private void abortTransactionWithReason(final BaseTransaction transaction, final AbortReason abortReason) {
        if (isTransactionNotOngoingButInitialized(transaction)) {
            // The reason is applied to the transaction before the void, so it is already set when
            // the processor voids it.
            AbortReasonHandler.applyAbortReason(abortReason, (DefaultTransaction) transaction);
            abortInitializedTransaction(transaction);
            return;
        }

        if (!mResourceHandler.isAnyTransactionOngoing()) {
            returnTransactionFailure(transaction,
                    new DefaultMposError(new RuntimeException(
                            "there is no active transaction going on")));
            return;
        }

        // Any other reason gets onTransactionAbortFailure with PARAMETER_INVALID, and the running
        // transaction continues untouched.
        if (abortReason != AbortReason.MERCHANT_ABORTED) {
            returnTransactionAbortFailure(transaction,
                    new DefaultMposError(ErrorType.PARAMETER_INVALID,
                            "transaction already started, only AbortReason.MERCHANT_ABORTED allowed at this point"));
            return;
        }

        Task.call(() -> {
            final DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
            final Abortable2 workflowAbort = defaultTransaction.getWorkflowAbort();
            // With no handle registered the transaction ends with TRANSACTION_INVALID instead of
            // an abort failure. A started card transaction still in its update check, before
            // updateTransactionWorkflows ran, can land here.
            if (workflowAbort == null) {
                returnTransactionFailure(transaction, new DefaultMposError(
                        ErrorType.TRANSACTION_INVALID, "transaction has no abort workflow"));
                return null;
            }
            String logMessage = "starting abort: "
                    + defaultTransaction.getWorkflowAbort();
            mProfiler.beginMeasurement(
                    Profiler.Category.TRANSACTION_PROCESSING_ABORT,
                    "starting merchant abort transaction");
            workflowAbort.abort(new ResultListener() {

                @Override
                public void success() {

                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT,
                            "merchant abort completed");

                    // Success only reports the abort. The transaction itself ends later, when the
                    // workflow calls its aborted callback.
                    returnTransactionAbortSuccess(defaultTransaction);
                }

                @Override
                public void failure(MposError error) {

                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ABORT,
                            error.toString());

                    returnTransactionAbortFailure(transaction, error);
                }
            });
            return null;
        }, backgroundWorkExecutor).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                returnTransactionFailure(transaction, new DefaultMposError(task.getError()));
            }
            return null;
        });
    }

    /**
     * All three must hold: status INITIALIZED, no abort handle registered, and not ongoing in
     * mResourceHandler. Example: a transaction from registerTransaction that was never started
     * qualifies; once startTransaction attaches it, the last condition fails.
     */
    private boolean isTransactionNotOngoingButInitialized(BaseTransaction transaction) {
        return transaction.getStatus() == TransactionStatus.INITIALIZED &&
                ((DefaultTransaction) transaction).getWorkflowAbort() == null &&
                !mResourceHandler.isOngoing(transaction);
    }

    /**
     * Voids through the processor for the transaction's mode. The result arrives only as an abort
     * success or failure event; the transaction is never cleared here because it was never
     * attached.
     */
    private void abortInitializedTransaction(BaseTransaction transaction) {
        mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT,
                "starting merchant abort transaction");
        getTransactionProcessor(transaction).voidTransaction(transaction, getLocale(), new TransactionFailureCallback() {
            @Override
            public void success(BaseTransaction transaction) {
                mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT,
                        "merchant abort completed");

                returnTransactionAbortSuccess(transaction);
            }

            @Override
            public void failure(BaseTransaction transaction, MposError mposError) {
                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ABORT,
                        mposError.toString());

                returnTransactionAbortFailure(transaction, mposError);
            }
        });
    }

    /**
     * Refunds without the card by the referenced identifier, through refundTransactionV2 on the
     * online processor, in the background.
     */
    @Override
    public void refundTransactionWithoutCard(final TransactionParameters transactionParameters)
            throws MposRuntimeException {

        Task.call(() -> {
                    mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REFUND,
                            "starting transaction refund without card, referenced transaction identifier '"
                                    + transactionParameters.getReferencedTransactionIdentifier()
                                    + "'");

                    mTransactionProcessor.refundTransactionV2(transactionParameters, getLocale(),
                            new TransactionCompletionCallback() {

                                @Override
                                public void success(BaseTransaction transaction) {
                                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND,
                                            "transaction refund without card completed, transaction identifier '"
                                                    + transaction.getIdentifier() + "'");

                                    // The status picks the event: APPROVED sends
                                    // onRefundTransactionApproved, DECLINED sends
                                    // onRefundTransactionDeclined, and any other status sends a
                                    // failure carrying the transaction and a null error.
                                    if (transaction.getStatus().equals(TransactionStatus.APPROVED)) {
                                        mInternalEventQueue
                                                .onRefundTransactionApproved(transaction);
                                    } else if (transaction.getStatus().equals(
                                            TransactionStatus.DECLINED)) {
                                        mInternalEventQueue.onRefundTransactionDeclined(transaction);
                                    } else {
                                        mInternalEventQueue.onRefundTransactionFailure(
                                                transactionParameters, null, transaction);
                                    }
                                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                                }

                                @Override
                                public void failure(MposError error) {
                                    mProfiler.endMeasurementWithError(
                                            Profiler.Category.TRANSACTION_REFUND, error.toString());

                                    mInternalEventQueue.onRefundTransactionFailure(
                                            transactionParameters, error, null);
                                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                                }
                            });
                    return null;
                }, backgroundWorkExecutor).continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError error = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
                        mInternalEventQueue.onRefundTransactionFailure(transactionParameters, error, null);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });

    }

    /**
     * Online refund through mTransactionProcessor, using refundTransactionV21.
     */
    @Override
    public void refundTransaction(final TransactionParameters transactionParameters)
            throws MposRuntimeException {
        internalRefundTransaction(mTransactionProcessor, transactionParameters);
    }

    /**
     * A failed offline configuration load becomes onRefundTransactionFailure with the loader's
     * error and no transaction.
     */
    public void refundTransactionOffline(final TransactionParameters transactionParameters)
            throws MposRuntimeException {
        checkOfflineProcessingEnabled(new io.mpos.shared.util.SuccessFailureListener<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                internalRefundTransaction(mOfflineTransactionProcessor, transactionParameters);
            }

            @Override
            public void onFailure(MposError error) {
                mInternalEventQueue.onRefundTransactionFailure(transactionParameters, error, null);
            }
        });
    }

    /**
     * Shared by both refund variants. Unlike refundTransactionWithoutCard, the success callback
     * always reports onRefundTransactionApproved, without looking at the returned status.
     */
    private void internalRefundTransaction(TransactionProcessor transactionProcessor,
                                           final TransactionParameters transactionParameters)
            throws MposRuntimeException {
        Task.call(() -> {

                    mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REFUND,
                            "starting transaction refund (v2.1 method), referenced transaction identifier '"
                                    + transactionParameters.getReferencedTransactionIdentifier()
                                    + "'");

                    transactionProcessor.refundTransactionV21(transactionParameters, getLocale(),
                            new TransactionCompletionCallback() {

                                @Override
                                public void success(BaseTransaction transaction) {
                                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND,
                                            "transaction refund (v2.1 method), transaction identifier '"
                                                    + transaction.getIdentifier() + "'");

                                    mInternalEventQueue.onRefundTransactionApproved(transaction);
                                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                                }

                                @Override
                                public void failure(MposError error) {
                                    mProfiler.endMeasurementWithError(
                                            Profiler.Category.TRANSACTION_REFUND, error.toString());

                                    mInternalEventQueue.onRefundTransactionFailure(
                                            transactionParameters, error, null);
                                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                                }
                            });
                    return null;
                }, backgroundWorkExecutor).continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError error = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
                        mInternalEventQueue.onRefundTransactionFailure(transactionParameters, error, null);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });

    }

    /**
     * Captures a previously authorised transaction through the online processor in the background.
     * Success and failure events both carry the original parameters, so listeners can match them
     * to the request.
     */
    @Override
    public void captureTransaction(final TransactionParameters transactionParameters)
            throws MposRuntimeException {

        Task.call(() -> {

                    mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_CAPTURE,
                            "starting transaction capture, referenced transaction identifier '"
                                    + transactionParameters.getReferencedTransactionIdentifier()
                                    + "'");

                    mTransactionProcessor.captureTransaction(transactionParameters, getLocale(),
                            new TransactionCallback() {

                                @Override
                                public void success(BaseTransaction transaction) {
                                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_CAPTURE,
                                            "transaction capture, transaction identifier '"
                                                    + transaction.getIdentifier() + "'");

                                    mInternalEventQueue.onCaptureTransactionApproved(transactionParameters, transaction);
                                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                                }

                                @Override
                                public void failure(MposError error) {
                                    mProfiler.endMeasurementWithError(
                                            Profiler.Category.TRANSACTION_CAPTURE, error.toString());

                                    mInternalEventQueue.onCaptureTransactionFailure(
                                            transactionParameters, error);
                                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                                }
                            });
                    return null;
                }, backgroundWorkExecutor).continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError error = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_CAPTURE, error.toString());
                        mInternalEventQueue.onCaptureTransactionFailure(transactionParameters, error);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });
    }

    /**
     * Same pattern as capture: online processor, background task, and events carrying the request
     * parameters. Thrown errors and processor failures produce the same failure event.
     */
    @Override
    public void tipAdjustTransaction(final TransactionParameters transactionParameters) throws MposRuntimeException {
        Task.call(() -> {

            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_TIP_ADJUST,
                    "starting tip adjust on transaction, referenced transaction identifier '"
                            + transactionParameters.getReferencedTransactionIdentifier()
                            + "'");

            mTransactionProcessor.tipAdjustTransaction(transactionParameters, getLocale(),
                        new TransactionLookupCallback() {

                            @Override
                            public void success(BaseTransaction transaction) {
                                mProfiler.endMeasurement(Profiler.Category.TRANSACTION_TIP_ADJUST,
                                        "transaction tip adjustment, transaction identifier '"
                                                + transaction.getIdentifier() + "'");

                                mInternalEventQueue.onTipAdjustTransactionApproved(transactionParameters, transaction);
                                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                            }

                            @Override
                            public void failure(MposError error) {
                                mProfiler.endMeasurementWithError(
                                        Profiler.Category.TRANSACTION_TIP_ADJUST, error.toString());

                                mInternalEventQueue.onTipAdjustTransactionFailure(
                                        transactionParameters, error);
                                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                            }
                        });
                    return null;
                }, backgroundWorkExecutor).continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError error = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_TIP_ADJUST, error.toString());
                        mInternalEventQueue.onTipAdjustTransactionFailure(transactionParameters, error);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });
    }

    /**
     * Online only; no offline variant exists.
     */
    @Override
    public void incrementalAuthorizationTransaction(final TransactionParameters transactionParameters) throws MposRuntimeException {
        internalIncrementalAuthorizationTransaction(mTransactionProcessor, transactionParameters);
    }

    /**
     * Same background pattern as refund and capture, split into helper methods: one builds the
     * processor listener and one handles errors thrown by the task.
     */
    private void internalIncrementalAuthorizationTransaction(final OnlineTransactionProcessor transactionProcessor,
                                                             final TransactionParameters transactionParameters) {
        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION,
                    String.format("starting incremental authorization transaction, referenced transaction identifier '%s'", transactionParameters.getReferencedTransactionIdentifier()));
            transactionProcessor.incrementalAuthorizationTransaction(transactionParameters, getLocale(),
                    createTransactionProcessorIncrementalAuthorizationListener(transactionParameters));
            return null;
        }, backgroundWorkExecutor).continueWith(task -> continueWithIncrementalAuthorizationTransactionTask(transactionParameters, task));
    }

    /**
     * A success callback does not mean approval. Only APPROVED sends the approved event; any other
     * status sends a failure with the transaction's own error and the transaction itself.
     */
    @NotNull
    private TransactionOperationCallback createTransactionProcessorIncrementalAuthorizationListener(final TransactionParameters transactionParameters) {
        return new TransactionOperationCallback() {

            @Override
            public void success(BaseTransaction transaction) {
                mProfiler.endMeasurement(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION,
                        "Incremental authorization, transaction identifier '"
                                + transaction.getIdentifier() + "'");
                if (transaction.getStatus().equals(TransactionStatus.APPROVED)) {
                    mInternalEventQueue.onIncrementalAuthorizationTransactionApproved(transactionParameters, transaction);
                } else {
                    mInternalEventQueue.onIncrementalAuthorizationTransactionFailure(
                            transactionParameters, transaction.getError(), transaction);
                }
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            @Override
            public void failure(MposError error) {
                mProfiler.endMeasurementWithError(
                        Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION, error.toString());

                mInternalEventQueue.onIncrementalAuthorizationTransactionFailure(
                        transactionParameters, error, null);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }
        };
    }

    /**
     * Continuation for thrown or cancelled tasks. It returns null because the continuation's
     * result is never read.
     */
    @Nullable
    private Object continueWithIncrementalAuthorizationTransactionTask(TransactionParameters transactionParameters, Task<Object> task) {
        if (task.isCancelled() || task.isFaulted()) {
            DefaultMposError error = new DefaultMposError(task.getError());
            mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION, error.toString());
            mInternalEventQueue.onIncrementalAuthorizationTransactionFailure(transactionParameters, error, null);
            mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
        }
        return null;
    }


    /**
     * Called when an accessory drops. Each attached workflow that implements Abortable2 is aborted
     * first. Then the abort handle of the transaction running on the accessory is aborted too,
     * unless the loop has already handled it.
     */
    @Override
    public void internalReactToAccessoryDisconnect(AbstractAccessory accessory) {
        Set<AbstractFragmentWorkflow> workflows = mResourceHandler.getAttachedWorkflows(accessory);
        for(AbstractFragmentWorkflow workflow : workflows) {
            if(workflow instanceof Abortable2) {
                ((Abortable2)workflow).abortAsResultOfAccessoryDisconnect();
            }
        }
        final BaseTransaction transaction = mResourceHandler.getTransactionRunningOnAccessory(accessory);
        if (transaction != null) {
            DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
            Abortable2 workflowAbort = defaultTransaction.getWorkflowAbort();
            if(workflowAbort != null) {
                // Example: a card workflow that is attached as a fragment workflow was already
                // aborted by the loop and is skipped. A handle that is not an
                // AbstractFragmentWorkflow, or one not attached to this accessory, is aborted
                // here.
                if(!(workflowAbort instanceof AbstractFragmentWorkflow) || !workflows.contains(workflowAbort)) {
                    //AbstractFragmentWorkflow workflows will be aborted already.
                    workflowAbort.abortAsResultOfAccessoryDisconnect();
                }
            }
        }
    }

    /**
     * Everything, validation included, runs inside the task, so anything thrown becomes
     * onCustomerReceiptSendFailure for that identifier instead of reaching the caller.
     */
    @Override
    public void sendCustomerReceiptForTransaction(String transactionIdentifier, String email) {
        Task.call(() -> {
                    internalSendCustomerReceiptForTransaction(transactionIdentifier, email);
                    return null;
                }, backgroundWorkExecutor)
                .continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        mInternalEventQueue.onCustomerReceiptSendFailure(transactionIdentifier, new DefaultMposError(task.getError()));
                    }
                    return null;
                });
    }

    private void internalSendCustomerReceiptForTransaction(String transactionIdentifier,
                                                            String email) {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier, email),
                Arrays.asList("transactionIdentifier", "emailAddress"));
        // Runs the locale check for sLocale before the receipt request is sent through the online
        // query processor.
        LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(sLocale);

        mTransactionQueryProcessor.sendCustomerReceipt(
                transactionIdentifier,
                email,
                new StringResultCallback() {

                    @Override
                    public void success(String transactionIdentifier) {
                        mInternalEventQueue.onCustomerReceiptSendSuccess(transactionIdentifier);
                    }

                    @Override
                    public void failure(String transactionIdentifier, MposError error) {
                        mInternalEventQueue.onCustomerReceiptSendFailure(transactionIdentifier,
                                error);
                    }
                });
    }

    /**
     * Online query through mTransactionQueryProcessor. offset and limit are passed to the
     * processor unchanged and echoed back in both events.
     */
    @Override
    public void queryTransactions(final FilterParameters filterParameters,
                                  final boolean includeReceipts, final int offset,
                                  final int limit) throws MposRuntimeException {
        internalQueryTransaction(mTransactionQueryProcessor, filterParameters, includeReceipts, offset, limit);
    }

    public void queryTransactionsOffline(final FilterParameters filterParameters,
                                         final boolean includeReceipts, final int offset,
                                         final int limit) throws MposRuntimeException {

        // A failed offline configuration load reports onQueryTransactionsFailure with the original
        // filter, paging values and the loader's error.
        checkOfflineProcessingEnabled(new io.mpos.shared.util.SuccessFailureListener<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                internalQueryTransaction(mOfflineTransactionQueryProcessor, filterParameters, includeReceipts, offset, limit);
            }

            @Override
            public void onFailure(MposError error) {
                mInternalEventQueue.onQueryTransactionsFailure(filterParameters, includeReceipts, offset, limit, error);
            }
        });
    }

    /**
     * The null check on filterParameters runs on the caller's thread before queueing. Both
     * callbacks and the continuation echo the request parameters, end the TRANSACTION_LOOKUP
     * measurement and persist the profiler data.
     */
    private void internalQueryTransaction(AbstractMockTransactionProvider processor,
                                          final FilterParameters filterParameters,
                                          final boolean includeReceipts, final int offset,
                                          final int limit) throws MposRuntimeException {

        ParameterValidator.checkNull(Arrays.asList(filterParameters),
                Arrays.asList("filterParameters"));

        Task.call(() -> {

                    mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_LOOKUP,
                            "staring transaction query");

                    processor.queryTransactions(filterParameters,
                            includeReceipts, offset, limit,
                            new TransactionQueryCallback() {

                                @Override
                                public void success(FilterParameters filterParameters,
                                                    boolean includeReceipts, int offset, int limit,
                                                    List<BaseTransaction> returnedTransactions) {
                                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP,
                                            "transaction query completed with "
                                                    + returnedTransactions.size()
                                                    + " returned transactions");
                                    mInternalEventQueue.onQueryTransactionsSuccess(
                                            filterParameters, includeReceipts, offset, limit,
                                            returnedTransactions);
                                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                                }

                                @Override
                                public void failure(FilterParameters filterParameters,
                                                    boolean includeReceipts, int offset, int limit,
                                                    MposError error) {
                                    mProfiler.endMeasurementWithError(
                                            Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                                    mInternalEventQueue.onQueryTransactionsFailure(
                                            filterParameters, includeReceipts, offset, limit,
                                            error);
                                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                                }
                            });
                    return null;
                }, backgroundWorkExecutor).continueWith(task -> {
                    if (task.isCancelled() || task.isFaulted()) {
                        DefaultMposError error = new DefaultMposError(task.getError());
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                        mInternalEventQueue.onQueryTransactionsFailure(filterParameters, includeReceipts, offset, limit, error);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                    return null;
                });
    }

    /**
     * Loads the offline configuration through both storage and the online processors, on the
     * caller's thread, and reports to the given listener directly instead of to the event queue.
     */
    public void synchronizeConfiguration(final SynchronizeConfigurationListener listener) {
        ParameterValidator.checkNull(Arrays.asList(listener), Arrays.asList("listener"));

        mProfiler.beginMeasurement(Profiler.Category.SYNCHRONIZE_CONFIGURATION,
                "synchronizing offline configuration");

        new OfflineConfigurationLoader2(mOfflineConfiguration,
                mStorageManager,
                getLocale(),
                mTransactionProcessor,
                mAccessoryProcessor)
                .load(new io.mpos.shared.util.SuccessFailureListener<Configuration>() {
                    @Override
                    public void onSuccess(Configuration configuration) {
                        mProfiler.endMeasurement(Profiler.Category.SYNCHRONIZE_CONFIGURATION,
                                "synchronizing offline configuration completed");

                        // The loaded configuration replaces the field, and the module status comes
                        // from it. Example: OFFLINE_TRANSACTION_PROCESSING enabled gives ENABLED;
                        // anything else gives DISABLED.
                        mOfflineConfiguration = (OfflineConfiguration) configuration;
                        OfflineModuleStatus status = mOfflineConfiguration.getProcessingOptionsContainer().isFeatureEnabled(ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING) ? OfflineModuleStatus.ENABLED : OfflineModuleStatus.DISABLED;
                        DefaultConfigurationDetails details = new DefaultConfigurationDetails(status);
                        listener.onSynchronizationConfigurationSuccess(details);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }

                    @Override
                    public void onFailure(MposError error) {
                        mProfiler.endMeasurement(Profiler.Category.SYNCHRONIZE_CONFIGURATION,
                                "synchronizing offline configuration completed");

                        listener.onSynchronizationConfigurationFailure(error);
                        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                    }
                });
    }


    /**
     * Submits stored offline transactions through the online processor. When the batch finishes,
     * with or without an error, a metrics submission is started before the listener is told.
     */
    public void submitTransactionsBatch(final SubmitTransactionsBatchListener listener) {
        ParameterValidator.checkNull(Arrays.asList(listener), Arrays.asList("listener"));

        new TransactionsBatchSubmitter(
                mTransactionProcessor,
                mStorageManager.getTransactionStorage(), (transactions, error) -> {
            submitMetricsBatch();

            listener.onSubmitTransactionsBatchCompleted(transactions, error);
        }).start();
    }

    /**
     * Skips when a submission is already running; the flag is cleared in the submitter's
     * completion callback. Because the flag lives in mResourceHandler, hardReset's new handler
     * also clears it.
     */
    private void submitMetricsBatch() {
        if (mResourceHandler.isMetricsSubmissionOngoing()) {
            return;
        }
        mResourceHandler.setMetricsSubmissionOngoing(true);

        new BackendMetricsSubmitter(mTransactionProcessor, mStorageManager.getMetricsStorage(), error -> mResourceHandler.setMetricsSubmissionOngoing(false)).start();
    }

    /**
     * The storage manager is reset only after the transaction store has cleared successfully. On
     * failure the listener gets the error and the storage manager is left as it was.
     */
    public void deleteStoredTransactions(final io.mpos.shared.util.SuccessFailureListener<Void> listener) {
        mStorageManager.getTransactionStorage().clear(new io.mpos.shared.util.SuccessFailureListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mStorageManager.reset();
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(MposError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Invalidates the in-memory offline configuration after the stored copy is cleared, so later
     * offline calls have to load it again.
     */
    public void deleteStoredConfigurations(final io.mpos.shared.util.SuccessFailureListener<Void> listener) {
        mStorageManager.getConfigurationStorage().clear(new io.mpos.shared.util.SuccessFailureListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mOfflineConfiguration.invalidate();
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(MposError error) {
                listener.onFailure(error);
            }
        });
    }

    public void onUncaughtExceptionThrown() {
    }

    /**
     * Arms the idle-screen timeout only on a non-null accessory that is CONNECTED; otherwise it
     * just logs. This keeps transaction clean-up working after the accessory has disconnected.
     */
    private void displayIdleScreen(PaymentAccessory accessory) {

        if (accessory == null
                || !AccessoryConnectionState.CONNECTED.equals(accessory.getConnectionState())) {
            Log.w(TAG,
                    "Trying to show an idle screen on a disconnected accessory. Ignored.");
            return;
        }

        accessory.getDisplayModule().displayIdleScreenAfterTimeout();
    }

    @Override
    public ProviderOptions getProviderOptions() {
        return mProviderOptions;
    }

    public ResourceHandler getResourceHandler() {
        return mResourceHandler;
    }

    /**
     * Resets the superclass first, then cancels connections in flight, resets and disconnects
     * known accessories, swaps in a fresh ResourceHandler, empties both accessory sets and
     * invalidates cached configuration and whitelist.
     */
    @Override
    public void hardReset() {

        super.hardReset();

        Set<Accessory> accessoriesSnapshot;
        Set<Accessory> connectingToAccessoriesSnapshot;

        // The connecting set is copied under its own lock, so background callbacks cannot change
        // it while it is copied.
        synchronized (mConnectingToAccessories) {
            connectingToAccessoriesSnapshot = new HashSet<>(mConnectingToAccessories);
        }
        synchronized (mAccessories) {
            // Holds the set itself rather than a copy. resetAndDisconnectAccessories uses it
            // before mAccessories.clear() below empties it.
            accessoriesSnapshot = mAccessories;
        }

        HardResetter.cancelConnectingToAccessories(connectingToAccessoriesSnapshot);

        HardResetter.resetAndDisconnectAccessories(mResourceHandler, accessoriesSnapshot);

        mResourceHandler = new ResourceHandler();

        mAccessories.clear();
        mConnectingToAccessories.clear();

        mOnlineConfiguration.invalidate();
        mOfflineConfiguration.invalidate();
        mWhitelistCache.invalidate();
    }

    /**
     * Ignored unless the last constructed provider reported a debug build; otherwise the default
     * configuration stays in place.
     */
    public static void setProviderLocalConfiguration(ProviderLocalConfiguration config) {
        if (!debugBuild) {
            return;
        }

        DefaultProvider.providerLocalConfiguration = config;
    }

    /**
     * Returns a new instance built from the stored one, so callers never hold the static
     * reference.
     */
    public static ProviderLocalConfiguration getProviderLocalConfiguration() {
        return new ProviderLocalConfiguration(providerLocalConfiguration);
    }

    /**
     * OFFLINE maps to the offline processor; ONLINE and any other mode use the online processor.
     */
    protected TransactionProcessor getTransactionProcessor(BaseTransaction transaction) {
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
     * Same mapping as getTransactionProcessor, but for accessory processors. It is used by the
     * update check before card resolution.
     */
    private AbstractMockProvider getAccessoryProcessor(BaseTransaction transaction) {
        switch (transaction.getMode()) {
            case ONLINE: return mAccessoryProcessor;
            case OFFLINE: return mOfflineAccessoryProcessor;
            default: return mAccessoryProcessor;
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

    /**
     * Changes the shared receiptParameters object instead of replacing it, so the processors
     * created with it keep the same reference.
     */
    public void changeMaxReceiptLineLength(int maxReceiptLineLength) {
        receiptParameters.setMaxReceiptLineLength(maxReceiptLineLength);
    }

    /**
     * The online processor receives the online configuration, the whitelist cache, receipt
     * parameters, the void queue, feature toggles and backend services. The offline one receives
     * the offline configuration, the storage manager and the receipt generator. Both are rebuilt
     * on every option change.
     */
    private void createTransactionProcessors() {
        mTransactionProcessor = ProviderHelper.createTransactionProcessor(
                mockConfiguration, mockDelay, mockState, delayConfig, mOnlineConfiguration, mWhitelistCache,
                mPlatformToolkit.getDeviceInformation(), this, mProviderOptions, httpServiceWrapper, receiptParameters,
                mProfiler, metricsSenderBoundary, voidQueue, featureToggleManager, databaseManager, backendOperationService);
        mOfflineTransactionProcessor = ProviderHelper
                .createOfflineTransactionProcessor(mockConfiguration, mockDelay, mockState,
                        delayConfig, mOfflineConfiguration, this, mStorageManager, mReceiptFactory,
                        mProviderOptions, mProfiler);
    }

    /**
     * The online query processor uses the HTTP service and receipt parameters. The offline one
     * reads from the storage manager and formats receipts with the shared receipt generator.
     */
    private void createQueryProcessors() {
        mTransactionQueryProcessor = ProviderHelper.createTransactionQueryProcessor(mockConfiguration, mockDelay, mockState,
                mPlatformToolkit.getDeviceInformation(),
                this, mProviderOptions, httpServiceWrapper, receiptParameters, mProfiler);
        mOfflineTransactionQueryProcessor = ProviderHelper
                .createOfflineTransactionQueryProcessor(mockConfiguration, mockDelay, mockState, this,
                        mStorageManager, mReceiptFactory, mProviderOptions);
    }

    @NotNull
    public FeatureToggleManager getFeatureToggleManager() {
        return featureToggleManager;
    }

    /**
     * Adds only the values that exist. Example: APPROVED with no status details logs a single
     * "transactionStatus" entry; adding details also logs their code under
     * "transactionStatusDetails".
     */
    private static void logTransactionFinished(BaseTransaction transaction) {
        final Map<String, String> transactionData = new HashMap<>();
        final TransactionStatus status = transaction.getStatus();
        if (status != null) {
            transactionData.put("transactionStatus", status.toString());
        }
        final TransactionStatusDetails statusDetails = transaction.getStatusDetails();
        if (statusDetails != null) {
            transactionData.put("transactionStatusDetails", statusDetails.getCode().toString());
        }

        liveLogger.info("Transaction finished", transactionData);
    }
}
