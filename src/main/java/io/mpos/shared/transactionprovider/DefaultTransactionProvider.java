/*
 * Starts transaction, account, amendment, card-read, barcode-scan and printing processes against
 * one shared provider, and exposes the modules built around it. The injected constructor registers
 * that provider as the shared one. It then wires a single ProcessTracker into the transaction and
 * accessory modules, the transaction process factory, the offline module and the printing feature,
 * so every process they create reports into the same tracker. Most start methods follow one path:
 * reject null arguments, run the busy checks that apply to that kind of process, build the process
 * through a factory, call start() and return the already-started process. Credential changes are
 * refused while the tracker reports an ongoing process.
 */
package io.mpos.shared.transactionprovider;

import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.core.common.obfuscated.AssetAccessibilityLocalizationLoader;
import io.mpos.core.common.obfuscated.BarcodeScanProcessImpl;
import io.mpos.core.common.obfuscated.DefaultCardProcess;
import io.mpos.core.common.obfuscated.LocalizedAccessibilityLocalization;
import io.mpos.core.common.obfuscated.DefaultOfflineModule;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon;
import io.mpos.core.common.obfuscated.PrintingFeature;
import io.mpos.core.common.obfuscated.PrintingProcessFactory;
import io.mpos.core.common.obfuscated.PrintingProcessImpl;
import io.mpos.core.common.obfuscated.ReceiptType;
import io.mpos.core.common.obfuscated.SynchronizeConfigurationProcess;
import io.mpos.core.common.obfuscated.TransactionProcessFactory2;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.platform.MainScopeProvider;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.MposHelper;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.provider.di.ProviderScope;
import io.mpos.transactionprovider.AccessibilityModule;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.BarcodeScanProcess;
import io.mpos.transactionprovider.BarcodeScanProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.CardProcess;
import io.mpos.transactionprovider.DefaultAccessibilityModule;
import io.mpos.transactionprovider.DefaultTransactionModule;
import io.mpos.transactionprovider.PrintingProcess;
import io.mpos.transactionprovider.PrintingProcessListener;
import io.mpos.transactionprovider.ReadCardProcessListener;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionModule;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactionprovider.accessibility.RnibPinPadUpdatesHandler;
import io.mpos.transactionprovider.accessibility.RnibSpeaker;
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechDisabler;
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechManager;
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechStateHolder;
import io.mpos.transactionprovider.accessibility.RnibTransactionStateUpdatesHandler;
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener;
import io.mpos.transactionprovider.offline.OfflineModule;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.PrintLayout;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;

import javax.inject.Inject;

/**
 * The scope annotation makes the DI container reuse one instance within the provider scope, so the
 * tracker and modules built in the constructor are shared by everything resolved from that scope.
 */
@ProviderScope
public class DefaultTransactionProvider implements TransactionProvider {

    private static final String TAG = "TransactionProvider";

    private DefaultProvider mProvider;
    private DefaultTransactionModule mTransactionModule;
    private DefaultAccessoryModule mAccessoryModule;
    private DefaultAccessibilityModule mAccessibilityModule;
    private DefaultOfflineModule mOfflineModule;
    /**
     * Shared with both modules, both factories and the offline module; every busy check and the
     * credential guard read their state from this one tracker.
     */
    private ProcessTracker mProcessTracker;
    private TransactionProcessFactory2 mTransactionProcessFactory;
    private Profiler mProfiler;

    /**
     * Kept as a field so setLocale can push a new locale into the spoken accessibility texts; only
     * the injected constructor assigns it.
     */
    private LocalizedAccessibilityLocalization mAccessibilityLocalization;
    /**
     * Used by both receipt printing and custom printing; only the injected constructor assigns it.
     */
    private PrintingProcessFactory mPrintingProcessFactory;

    private final DelayConfig delayConfig;
    private final TransactionPlugin transactionPlugin;
    /**
     * Checked by assertPeriodicalUpdateProcessNotOngoing, which several start methods call before
     * any process is created.
     */
    private final AccessoryUpdateTracker accessoryUpdateTrackerPlugin;

    @Inject
    public DefaultTransactionProvider(DefaultProvider provider, DelayConfig delayConfig, Profiler profiler, TransactionPlugin transactionPlugin, AccessoryUpdateTracker accessoryUpdateTrackerPlugin,
        MainScopeProvider mainScopeProvider) {
        this.delayConfig = delayConfig;
        this.transactionPlugin = transactionPlugin;
        this.accessoryUpdateTrackerPlugin = accessoryUpdateTrackerPlugin;
        // Clears any previously registered shared provider before setting this one, so static
        // lookups through MposHelper reach the provider this instance uses.
        MposHelper.clearSharedProvider();
        mProvider = provider;
        MposHelper.setSharedProvider(mProvider);

        mProfiler = profiler;
        // Tags the profiler with this entry point; the same profiler instance is later passed to
        // the process factory, offline module and printing feature.
        mProfiler.setTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        mProcessTracker = new ProcessTracker();
        // Registered through a WeakReference, so the plugin's list can see this tracker without
        // keeping it reachable on its own; the accessory module is registered the same way below.
        transactionPlugin.transactionTrackers.add(new WeakReference<>(mProcessTracker));
        // Both modules receive the same tracker, so processes started through either one are
        // visible to this class's busy checks.
        mTransactionModule = new DefaultTransactionModule(mProvider, mProcessTracker);
        mAccessoryModule = new DefaultAccessoryModule(mProvider, mProcessTracker);
        transactionPlugin.transactionAccessoryModules.add(new WeakReference<>(mAccessoryModule));

        // Starts from the provider's locale at construction time; later locale changes arrive only
        // through setLocale.
        mAccessibilityLocalization = new LocalizedAccessibilityLocalization(provider.getLocale(), new AssetAccessibilityLocalizationLoader(AssetsHandler.getInstance()));
        // One state holder, speaker and disabler are shared by the manager and both update
        // handlers, so each part reads and changes the same text-to-speech state.
        RnibTextToSpeechStateHolder stateHolder = new RnibTextToSpeechStateHolder();
        RnibSpeaker speaker = new RnibSpeaker(mProvider.getPlatformToolkit(), mAccessibilityLocalization);
        RnibTextToSpeechDisabler textToSpeechDisabler = new RnibTextToSpeechDisabler();
        // Built from the accessory module created above, so the accessibility module must come
        // after it.
        mAccessibilityModule = new DefaultAccessibilityModule(
                new RnibTextToSpeechManager(
                        mAccessoryModule, stateHolder, speaker,
                        new RnibTransactionStateUpdatesHandler(speaker, textToSpeechDisabler, stateHolder),
                        new RnibPinPadUpdatesHandler(speaker, stateHolder), textToSpeechDisabler)
        );
        // Needs the accessory and accessibility modules, so it is created after them, and it
        // receives this instance while construction is still running.
        mTransactionProcessFactory = new TransactionProcessFactory2(provider,
                new TransactionLocalRegistrationService(),
                mAccessoryModule,
                mAccessibilityModule,
                mProcessTracker,
                this, delayConfig, profiler);
        // Takes the factory built above, which fixes the order: the offline module can only be
        // created after the factory exists.
        mOfflineModule = new DefaultOfflineModule(provider, mProcessTracker, mTransactionProcessFactory, profiler);

        // Printing processes receive the main scope from MainScopeProvider together with the
        // shared tracker and profiler.
        mPrintingProcessFactory = new PrintingFeature(provider, mProcessTracker, profiler, mainScopeProvider.getMainScope());
    }

    /**
     * Takes prebuilt collaborators instead of creating them. The provider must be a
     * DefaultProvider, or the cast below throws ClassCastException. This constructor assigns
     * neither the accessibility module, the accessibility localization nor the printing factory,
     * so those fields stay null.
     */
    public DefaultTransactionProvider(Provider provider, Profiler profiler, ProcessTracker processTracker, DefaultTransactionModule transactionModule, DefaultAccessoryModule accessoryModule,
        TransactionProcessFactory2 transactionProcessFactory, DefaultOfflineModule offlineTransactionModule, DelayConfig delayConfig, TransactionPlugin transactionPlugin, AccessoryUpdateTracker accessoryUpdateTrackerPlugin) {
        this.delayConfig = delayConfig;
        this.transactionPlugin = transactionPlugin;
        this.accessoryUpdateTrackerPlugin = accessoryUpdateTrackerPlugin;
        MposHelper.clearSharedProvider();
        mProvider = (DefaultProvider) provider;
        MposHelper.setSharedProvider(mProvider);

        mProfiler = profiler;
        mProfiler.setTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        mProcessTracker = processTracker;
        mTransactionModule = transactionModule;
        mAccessoryModule = accessoryModule;
        mTransactionProcessFactory = transactionProcessFactory;
        mOfflineModule = offlineTransactionModule;
        // Registers the supplied tracker and accessory module in the plugin lists, just as the
        // injected constructor does.
        this.transactionPlugin.transactionTrackers.add(new WeakReference<>(mProcessTracker));
        transactionPlugin.transactionAccessoryModules.add(new WeakReference<>(mAccessoryModule));
    }

    @Override
    public void setMerchantCredentials(String processingIdentifier, String processingPassword) {
        // Keeps the provider's current mode and only replaces identifier and secret.
        setMerchantCredentials(mProvider.getProviderMode(), processingIdentifier, processingPassword);
    }

    @Override
    public void setMerchantCredentials(ProviderMode providerMode, String merchantIdentifier, String merchantSecret) {
        // Any ongoing process blocks the change, because the options are replaced on the provider
        // that running processes also use.
        if (mProcessTracker.isOngoing()) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A process is ongoing. Cannot change credentials when a process is ongoing");
        }

        // The new options always allow every TransactionAction value, whatever was allowed before.
        ProviderOptions providerOptions = MposHelper.getProviderOptionsFactory().createProviderOptions(
                providerMode,
                merchantIdentifier,
                merchantSecret,
                EnumSet.allOf(TransactionAction.class));
        mProvider.setProviderOptions(providerOptions);
    }

    @Override
    public void synchronizeConfiguration(SynchronizeConfigurationProcessListener listener) {
        // Each call creates and runs a fresh process; it is not registered with the tracker here.
        new SynchronizeConfigurationProcess(mProvider, listener, mProfiler).synchronize();
    }

    @Override
    public String getMerchantIdentifier() {
        return mProvider.getProviderOptions().getMerchantIdentifier();
    }

    @Override
    public void setLocale(Locale locale) {
        // Both are updated so provider texts and spoken accessibility texts use the same locale.
        mProvider.setLocale(locale);
        mAccessibilityLocalization.setLocale(locale);
    }

    @Override
    public TransactionProcess startTransaction(String sessionIdentifier,
                                               AccessoryParameters accessoryParameters,
                                               TransactionProcessListener listener) {
        // Delegates with null process parameters, which the full overload accepts because it does
        // not null-check them.
        return startTransaction(sessionIdentifier, accessoryParameters, null, listener);
    }

    @Override
    public TransactionProcess startTransaction(String sessionIdentifier,
                                               AccessoryParameters accessoryParameters,
                                               TransactionProcessParameters transactionProcessParameters,
                                               TransactionProcessListener listener) {
        // Only the session identifier, accessory parameters and listener are required; a null one
        // is rejected before any busy check runs.
        ParameterValidator.checkNull(Arrays.asList(sessionIdentifier, accessoryParameters, listener), Arrays.asList("sessionIdentifier", "accessoryParameters", "listener"));

        // All three checks run in this order, and the first that finds something running throws
        // TRANSACTION_BUSY before a process is created or the tracker is touched.
        assertPeriodicalUpdateProcessNotOngoing(accessoryParameters);
        assertCardProcessNotOngoing();
        assertNonCardProcessNotOngoing();


        // The process is started before it is returned, so the caller receives an already running
        // process.
        StartableTransactionProcess transactionProcess = mTransactionProcessFactory.createProcessFromIdentifier(sessionIdentifier, accessoryParameters, transactionProcessParameters, listener);
        transactionProcess.start();

        return transactionProcess;
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters transactionParameters,
                                               AccessoryParameters accessoryParameters,
                                               TransactionProcessWithRegistrationListener listener) {
        return startTransaction(transactionParameters, accessoryParameters, null, listener);
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters transactionParameters,
                                               AccessoryParameters accessoryParameters,
                                               TransactionProcessParameters transactionProcessParameters,
                                               TransactionProcessWithRegistrationListener listener) {
        // Null-checks the same way as the session overload, but against transaction parameters.
        ParameterValidator.checkNull(Arrays.asList(transactionParameters, accessoryParameters, listener), Arrays.asList("transactionParameters", "accessoryParameters", "listener"));

        // Only the periodical update check runs on this path; card and non-card checks are not
        // made here.
        assertPeriodicalUpdateProcessNotOngoing(accessoryParameters);
        StartableTransactionProcess transactionProcess = mTransactionProcessFactory.createTransactionProcess(transactionParameters, accessoryParameters, transactionProcessParameters, listener);
        transactionProcess.start();

        return transactionProcess;
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters transactionParameters, AccountParameters accountParameters, BasicTransactionProcessWithRegistrationListener listener) {
        // The account path runs no busy checks here, only the null check on its three arguments.
        ParameterValidator.checkNull(Arrays.asList(transactionParameters, accountParameters, listener), Arrays.asList("transactionParameters", "accountParameters", "listener"));

        StartableTransactionProcess transactionProcess = mTransactionProcessFactory.createAccountTransactionProcess(transactionParameters, accountParameters, listener);
        transactionProcess.start();

        return transactionProcess;
    }

    @Override
    public TransactionProcess startTransaction(String sessionIdentifier, AccountParameters accountParameters, BasicTransactionProcessWithRegistrationListener listener) {
        ParameterValidator.checkNull(Arrays.asList(sessionIdentifier, accountParameters, listener), Arrays.asList("sessionIdentifier", "accountParameters", "listener"));

        // Note the argument order: the factory takes account parameters before the session
        // identifier.
        StartableTransactionProcess transactionProcess = mTransactionProcessFactory.createAccountProcess(accountParameters, sessionIdentifier, listener);
        transactionProcess.start();
        return transactionProcess;
    }

    @Override
    public TransactionProcess amendTransaction(TransactionParameters transactionParameters, BasicTransactionProcessListener listener) {

        // Amendments need no accessory parameters and run no busy checks here.
        ParameterValidator.checkNull(Arrays.asList(transactionParameters, listener), Arrays.asList("transactionParameters", "listener"));

        StartableTransactionProcess transactionProcess = mTransactionProcessFactory.createBasicProcess(transactionParameters, listener);
        transactionProcess.start();

        return transactionProcess;
    }

    @Override
    public TransactionModule getTransactionModule() {
        return mTransactionModule;
    }

    @Override
    public AccessoryModule getAccessoryModule() {
        return mAccessoryModule;
    }

    @Override
    public OfflineModule getOfflineModule() {
        return mOfflineModule;
    }

    @Override
    public PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier,
                                                              AccessoryParameters accessoryParameters,
                                                              PrintingProcessListener listener) {
        // The three-argument overloads print the original copy, passing false for the duplicate
        // flag.
        return printReceiptForTransaction(ReceiptType.CUSTOMER, transactionIdentifier, accessoryParameters, listener, false);

    }

    @Override
    public PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener, boolean isDuplicate) {
        return printReceiptForTransaction(ReceiptType.CUSTOMER, transactionIdentifier, accessoryParameters, listener, isDuplicate);
    }

    @Override
    public PrintingProcess printMerchantReceiptForTransaction(String transactionIdentifier,
                                                              AccessoryParameters accessoryParameters,
                                                              PrintingProcessListener listener) {
        return printReceiptForTransaction(ReceiptType.MERCHANT, transactionIdentifier, accessoryParameters, listener, false);
    }

    @Override
    public PrintingProcess printMerchantReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener, boolean isDuplicate) {
        return printReceiptForTransaction(ReceiptType.MERCHANT, transactionIdentifier, accessoryParameters, listener, isDuplicate);
    }

    @Override
    public PrintingProcess customPrint(final PrintLayout printLayout,
                                       final AccessoryParameters accessoryParameters,
                                       final PrintingProcessListener listener) {
        // Accessory parameters are checked before their family is read, so a null argument fails
        // with a validation error and not a NullPointerException. The layout and listener are not
        // checked here.
        ParameterValidator.checkNull(Collections.singletonList(accessoryParameters), Collections.singletonList("accessoryParameters"));
        ParameterValidator.checkNull(Collections.singletonList(accessoryParameters.getAccessoryFamily()), Collections.singletonList("accessoryFamily"));
        final PrintingProcessImpl printingProcess = mPrintingProcessFactory.createPrintingProcess(listener);
        printingProcess.startPrintWithLayout(accessoryParameters, printLayout);
        return printingProcess;
    }

    private PrintingProcess printReceiptForTransaction(
            final ReceiptType type,
            final String transactionIdentifier,
            final AccessoryParameters accessoryParameters,
            final PrintingProcessListener listener,
            boolean isDuplicate) {
        // Unlike the other checks, this one also rejects an empty transaction identifier.
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier), Arrays.asList("transactionIdentifier"));
        ParameterValidator.checkNull(Arrays.asList(accessoryParameters), Arrays.asList("accessoryParameters"));
        // A receipt can only be routed once the accessory family is known, so a missing family is
        // rejected before a printing process is created.
        ParameterValidator.checkNull(Arrays.asList(accessoryParameters.getAccessoryFamily()), Arrays.asList("accessoryFamily"));
        final PrintingProcessImpl printingProcess = mPrintingProcessFactory.createPrintingProcess(listener);
        printingProcess.startReceiptPrint(accessoryParameters, transactionIdentifier, type, isDuplicate);
        return printingProcess;
    }

    @Override
    public CardProcess readCard(AccessoryParameters accessoryParameters, ReadCardProcessListener listener) {
        ParameterValidator.checkNull(Arrays.asList(accessoryParameters), Arrays.asList("accessoryParameters"));
        ParameterValidator.checkNull(Arrays.asList(accessoryParameters.getAccessoryFamily()), Arrays.asList("accessoryFamily"));

        // Card reads check for an ongoing card process first, then for a periodical update; the
        // non-card check is not made on this path.
        assertCardProcessNotOngoing();
        assertPeriodicalUpdateProcessNotOngoing(accessoryParameters);

        // Built directly rather than through the factory, with the shared tracker and profiler.
        DefaultCardProcess readCardProcess = new DefaultCardProcess(mProvider, mAccessoryModule, mProcessTracker, accessoryParameters, listener, mProfiler);
        readCardProcess.start();

        return readCardProcess;
    }

    @Override
    public BarcodeScanProcess startBarcodeScan(AccessoryParameters accessoryParameters, StartScanParameters startScanParameters, BarcodeScanProcessListener startScanListener) {
        // No argument or busy checks run on this path; each scan gets its own
        // PaymentTextDisplayerHelperCommon together with the event dispatcher and delay config.
        BarcodeScanProcessImpl barcodeScanProcess = new BarcodeScanProcessImpl(mProvider.getPlatformToolkit().getEventDispatcher(), accessoryParameters, startScanParameters, mAccessoryModule, startScanListener, new PaymentTextDisplayerHelperCommon(), delayConfig);
        barcodeScanProcess.start();
        return barcodeScanProcess;
    }

    @Override
    public void setMaxReceiptLineLength(int maxReceiptLineLength) {
        // Only positive lengths are accepted: 0 or -5 throws IllegalArgumentException, while 1 is
        // passed on to the provider.
        if (maxReceiptLineLength <= 0) {
            throw new IllegalArgumentException("maxReceiptLineLength has to be a positive number");
        }

        mProvider.changeMaxReceiptLineLength(maxReceiptLineLength);
    }

    @Override
    public AccessibilityModule getAccessibilityModule() {
        return mAccessibilityModule;
    }

    @Override
    public LocalizationToolbox getLocalizationToolbox() {
        return mProvider.getLocalizationToolbox();
    }

    public ProcessTracker getProcessTracker() {
        return mProcessTracker;
    }

    public Provider getProvider() {
        return mProvider;
    }

    /**
     * Resets the provider first, then the accessory module, then clears the tracker, after which
     * the busy checks use the tracker's reset state.
     */
    public void hardReset() {
        mProvider.hardReset();
        mAccessoryModule.hardReset();
        mProcessTracker.reset();
    }

    /**
     * Asks the update tracker about the given accessory parameters and throws TRANSACTION_BUSY
     * when it reports an update.
     */
    public void assertPeriodicalUpdateProcessNotOngoing(AccessoryParameters accessoryParams) {
        if (accessoryUpdateTrackerPlugin.isUpdateOngoing(accessoryParams)) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A periodical update process already ongoing!");
        }
    }

    /**
     * Throws TRANSACTION_BUSY when the shared tracker reports a card process.
     */
    public void assertCardProcessNotOngoing() {
        if (mProcessTracker.isCardProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A process is already ongoing!");
        }
    }

    /**
     * Throws TRANSACTION_BUSY when the shared tracker reports a non-card process; only the
     * session-identifier start path calls it.
     */
    public void assertNonCardProcessNotOngoing() {
        if (mProcessTracker.isNonCardProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A non card process is already ongoing!");
        }
    }
}
