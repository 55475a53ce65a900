/*
 * Builds the object graph that supplies payment and accessory workflows. A root component holds
 * one DefaultProvider, Profiler and PlatformToolkit. Each transaction subcomponent adds a
 * Configuration and a DefaultTransaction. Callers take a Builder, set all three root inputs and
 * call build; the constructor then runs initialize, which chains Provider objects so that each
 * later provider is wired from ones assigned before it. inject gives the DefaultProvider a
 * subcomponent builder and the shared WorkflowFactory. Each TransactionComponentImpl is an inner
 * instance that reuses the root's providers (DefaultProvider, profiler, image helper, text
 * displayers) and adds its own providers for charge, refund and gift card workflows.
 */
package io.mpos.shared.provider.di;

import static dagger.internal.Preconditions.checkBuilderRequirement;
import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

import io.mpos.core.processors.AccessoryProcessor;
import io.mpos.core.processors.TransactionProcessor;
import io.mpos.core.storage.StorageManager;
import io.mpos.core.workflows.accessory.AccessoryAuthenticationWorkflowFactory;
import io.mpos.core.workflows.accessory.AccessoryAuthenticationWorkflowFactoryCreator;
import io.mpos.core.workflows.accessory.AccessoryUpdateCheckWorkflowFactory;
import io.mpos.core.workflows.accessory.AccessoryUpdateCheckWorkflowFactoryCreator;
import io.mpos.core.workflows.accessory.AccessoryUpdateStatusWorkflowFactory;
import io.mpos.core.workflows.accessory.AccessoryUpdateStatusWorkflowFactoryCreator;
import io.mpos.core.workflows.accessory.AccessoryUpdateWorkflowFactory;
import io.mpos.core.workflows.accessory.AccessoryUpdateWorkflowFactoryCreator;
import io.mpos.core.workflows.PaymentWorkflow;
import io.mpos.core.workflows.common.FragmentFactory;
import io.mpos.core.workflows.common.WorkflowDependencies;
import io.mpos.core.workflows.WorkflowFactory;
import io.mpos.core.workflows.WorkflowFactoryCreator;
import io.mpos.core.workflows.TransactionWorkflowModule;
import io.mpos.core.workflows.giftcard.GiftCardTransactionWorkflow;
import io.mpos.core.workflows.giftcard.GiftCardTransactionWorkflowCreator;
import io.mpos.core.workflows.offline.AccessoryOfflineUpdateCheckWorkflowFactory;
import io.mpos.core.workflows.offline.AccessoryOfflineUpdateCheckWorkflowFactoryCreator;
import io.mpos.core.workflows.offline.SynchronizeOfflineConfigurationWorkflow;
import io.mpos.core.workflows.offline.SynchronizeOfflineConfigurationWorkflowCreator;
import io.mpos.core.workflows.payment.PaymentFullEmvRefundWorkflowFactory;
import io.mpos.core.workflows.payment.PaymentFullEmvRefundWorkflowFactoryCreator;
import io.mpos.core.workflows.payment.PaymentMagstripeChargeWorkflow;
import io.mpos.core.workflows.payment.PaymentMagstripeChargeWorkflowCreator;
import io.mpos.core.workflows.payment.PaymentTextDisplayerHelperCreator;
import io.mpos.core.workflows.payment.PaymentUsMagstripeChargeWorkflow;
import io.mpos.core.workflows.payment.PaymentUsMagstripeChargeWorkflowCreator;
import io.mpos.core.workflows.payment.PaymentUsMagstripeRefundWorkflow;
import io.mpos.core.workflows.payment.PaymentUsMagstripeRefundWorkflowCreator;
import io.mpos.core.workflows.payment.PaymentWorkflowForCharge;
import io.mpos.core.workflows.payment.PaymentWorkflowForChargeCreator;
import io.mpos.core.workflows.payment.PaymentWorkflowForRefund;
import io.mpos.core.workflows.payment.PaymentWorkflowForRefundCreator;
import io.mpos.core.workflows.payment.displayer.PaymentTextDisplayer;
import io.mpos.core.workflows.payment.displayer.PaymentTextDisplayerCommon;
import io.mpos.core.workflows.payment.displayer.PaymentTextDisplayerCommonCreator;
import io.mpos.core.workflows.payment.PaymentMagstripeRefundWorkflowFactory;
import io.mpos.core.workflows.payment.PaymentMagstripeRefundWorkflowFactoryCreator;
import io.mpos.core.workflows.payment.PaymentMotoWorkflow;
import io.mpos.core.workflows.payment.PaymentMotoWorkflowCreator;
import io.mpos.core.workflows.payment.PaymentOfflineIccChargeWorkflow;
import io.mpos.core.workflows.payment.PaymentOfflineIccChargeWorkflowCreator;
import io.mpos.core.workflows.payment.PaymentQuickChipIccChargeWorkflow;
import io.mpos.core.workflows.payment.PaymentQuickChipIccChargeWorkflowCreator;
import io.mpos.core.workflows.payment.PaymentQuickChipIccRefundWorkflow;
import io.mpos.core.workflows.payment.PaymentQuickChipIccRefundWorkflowCreator;
import io.mpos.core.workflows.payment.PaymentTextDisplayerHelper;
import io.mpos.core.workflows.PaymentWorkflowCreator;
import io.mpos.core.workflows.reader.ReaderHelperProvider;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.platform.PlatformToolkit;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideImageHelperFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideLocaleFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideProviderOptionsFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideStorageManagerFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideTransactionProcessorFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideWhitelistCacheFactory;
import io.mpos.shared.provider.DefaultProvider_MembersInjector;
import io.mpos.shared.provider.ProcessorModule;
import io.mpos.shared.provider.ProcessorModule_AbstractTransactionProcessorFactory;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.DefaultTransactionWorkflow;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory_Factory;

import javax.inject.Provider;

/**
 * All state is set once in the constructor; the providers built there are shared by every
 * transaction subcomponent this instance creates, so two subcomponents see the same cached
 * WorkflowFactory, helper and displayer.
 */
@SuppressWarnings("all")
public final class DaggerDefaultProviderComponent implements DefaultProviderComponent {
  /**
   * The three root inputs are kept as plain fields next to their InstanceFactory providers.
   * getAbstractImageHelper, defaultTransactionWorkflow and getAbstractTransactionProcessor pass
   * these fields straight to module methods instead of going through a Provider.
   */
  private final PlatformToolkit platformToolkit;

  private final Profiler profiler;

  private final DefaultProvider provider;

  /**
   * Private, so only Builder.build reaches it, and only after all three inputs were checked for
   * null. initialize reads the parameters rather than the fields, but it must run inside the
   * constructor because every provider field stays null until it does.
   */
  private DaggerDefaultProviderComponent(DefaultProvider providerParam, Profiler profilerParam,
      PlatformToolkit platformToolkitParam) {
    this.provider = providerParam;
    this.platformToolkit = platformToolkitParam;
    this.profiler = profilerParam;
    initialize(providerParam, profilerParam, platformToolkitParam);
  }

  /**
   * Each call returns a new, empty Builder; setters on one builder never affect another, and each
   * build yields a separate graph.
   */
  public static DefaultProviderComponent.Builder builder() {
    return new DaggerDefaultProviderComponent.Builder();
  }

  /**
   * The provider fields below are assigned only in initialize, so calling get() on any of them
   * before the constructor returns would hit null.
   */
  private Provider<DefaultProvider> providerProvider;

  /**
   * Not wrapped in DoubleCheck, so each get() asks the module again through providerProvider; the
   * configuration therefore reflects the DefaultProvider at the moment a workflow is built, not
   * when the component was created.
   */
  private Provider<OfflineConfiguration> provideOfflineConfigurationProvider;

  private Provider<Profiler> profilerProvider;

  /**
   * Wrapped in DoubleCheck in initialize, so the first get() creates the helper and every later
   * get() on this component returns that same instance.
   */
  private Provider<PaymentTextDisplayerHelper> providePaymentTextDisplayerHelperProvider;

  private Provider<AccessoryOfflineUpdateCheckWorkflowFactory> accessoryOfflineUpdateCheckWorkflowFactoryProvider;

  private Provider<StorageManager> provideStorageManagerProvider;

  private Provider<OnlineConfiguration> provideOnlineConfigurationProvider;

  private Provider<TransactionProcessor> provideTransactionProcessorProvider;

  private Provider<AccessoryProcessor> provideAccessoryProcessorProvider;

  private Provider<SynchronizeOfflineConfigurationWorkflow> synchronizeOfflineConfigurationWorkflowProvider;

  private Provider<AccessoryUpdateCheckWorkflowFactory> accessoryUpdateCheckWorkflowFactoryProvider;

  private Provider<WhitelistCache> provideWhitelistCacheProvider;

  private Provider<ProviderOptions> provideProviderOptionsProvider;

  private Provider<AccessoryUpdateWorkflowFactory> accessoryUpdateWorkflowFactoryProvider;

  private Provider<AccessoryAuthenticationWorkflowFactory> accessoryAuthenticationWorkflowFactoryProvider;

  private Provider<AccessoryUpdateStatusWorkflowFactory> accessoryUpdateStatusWorkflowFactoryProvider;

  /**
   * Cached with DoubleCheck: inject and every later get() receive one WorkflowFactory per
   * component, while the five accessory factory providers it holds stay uncached.
   */
  private Provider<WorkflowFactory> workflowFactoryProvider;

  private Provider<PlatformToolkit> platformToolkitProvider;

  private Provider<AbstractImageHelper> provideImageHelperProvider;

  /**
   * Uncached: each get() builds a new PaymentTextDisplayerCommon. It is used directly only by the
   * charge/refund factory, while the other workflows go through
   * providePaymentTextDisplayerProvider.
   */
  private Provider<PaymentTextDisplayerCommon> paymentTextDisplayerCommonProvider;

  /**
   * The same PaymentTextDisplayerCommon provider seen through the PaymentTextDisplayer type and
   * cached, so these workflows share one displayer per root component.
   */
  private Provider<PaymentTextDisplayer> providePaymentTextDisplayerProvider;

  /**
   * Collects the three root inputs; build refuses to proceed until all of them are present.
   */
  private static final class Builder implements DefaultProviderComponent.Builder {
    private DefaultProvider provider;

    private Profiler profiler;

    private PlatformToolkit platformToolkit;

    @Override
    public DaggerDefaultProviderComponent.Builder provider(DefaultProvider provider) {
      // checkNotNull throws a NullPointerException for a null argument at the call, so a null
      // never gets stored and reaches build.
      this.provider = checkNotNull(provider);
      return this;
    }

    @Override
    public DaggerDefaultProviderComponent.Builder profiler(Profiler profiler) {
      this.profiler = checkNotNull(profiler);
      return this;
    }

    @Override
    public DaggerDefaultProviderComponent.Builder platformToolkit(PlatformToolkit platformToolkit) {
      this.platformToolkit = checkNotNull(platformToolkit);
      return this;
    }

    @Override
    public DefaultProviderComponent build() {
      // Each check throws if its setter was never called. For example, calling provider() and
      // profiler() but not platformToolkit() passes the first two checks and fails on the third,
      // before any graph is built.
      checkBuilderRequirement(provider, DefaultProvider.class);
      checkBuilderRequirement(profiler, Profiler.class);
      checkBuilderRequirement(platformToolkit, PlatformToolkit.class);
      return new DaggerDefaultProviderComponent(provider, profiler, platformToolkit);
    }
  }

  @SuppressWarnings("unchecked")
  private void initialize(final DefaultProvider providerParam, final Profiler profilerParam,
      final PlatformToolkit platformToolkitParam) {
    // InstanceFactory hands back the very object it was given on every get(). This line must come
    // first because most root providers below are built on providerProvider.
    this.providerProvider = InstanceFactory.create(providerParam);
    this.provideOfflineConfigurationProvider = DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory.create(providerProvider);
    this.profilerProvider = InstanceFactory.create(profilerParam);
    // Needs no inputs, so it can be built anywhere in the sequence; the DoubleCheck wrapper makes
    // the helper a single instance for this component.
    this.providePaymentTextDisplayerHelperProvider = DoubleCheck.provider(PaymentTextDisplayerHelperCreator.create());
    // Relies on the offline configuration, profiler and helper providers assigned above; moving it
    // earlier would pass null providers in.
    this.accessoryOfflineUpdateCheckWorkflowFactoryProvider = AccessoryOfflineUpdateCheckWorkflowFactoryCreator.create(provideOfflineConfigurationProvider, WorkflowDependencies.create(), profilerProvider, providePaymentTextDisplayerHelperProvider);
    // The storage manager, online configuration, transaction processor and accessory processor are
    // all read from the DefaultProvider on each get(), not copied here.
    this.provideStorageManagerProvider = DefaultProviderModule_Companion_ProvideStorageManagerFactory.create(providerProvider);
    this.provideOnlineConfigurationProvider = DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory.create(providerProvider);
    this.provideTransactionProcessorProvider = DefaultProviderModule_Companion_ProvideTransactionProcessorFactory.create(providerProvider);
    this.provideAccessoryProcessorProvider = DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory.create(providerProvider);
    // The raw Provider cast lets the offline configuration provider pass where the creator expects
    // a different generic type; the unchecked warning is suppressed on the method. The locale
    // provider is created inline because it takes no inputs.
    this.synchronizeOfflineConfigurationWorkflowProvider = SynchronizeOfflineConfigurationWorkflowCreator.create((Provider) provideOfflineConfigurationProvider, provideStorageManagerProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), provideTransactionProcessorProvider, provideAccessoryProcessorProvider);
    this.accessoryUpdateCheckWorkflowFactoryProvider = AccessoryUpdateCheckWorkflowFactoryCreator.create(provideStorageManagerProvider, provideOnlineConfigurationProvider, provideOfflineConfigurationProvider, synchronizeOfflineConfigurationWorkflowProvider, WorkflowDependencies.create(), profilerProvider, providePaymentTextDisplayerHelperProvider);
    this.provideWhitelistCacheProvider = DefaultProviderModule_Companion_ProvideWhitelistCacheFactory.create(providerProvider);
    this.provideProviderOptionsProvider = DefaultProviderModule_Companion_ProvideProviderOptionsFactory.create((Provider) providerProvider);
    // The whitelist cache and provider options both come from the DefaultProvider, so they must be
    // assigned before this line, as they are on 200 and 201.
    this.accessoryUpdateWorkflowFactoryProvider = AccessoryUpdateWorkflowFactoryCreator.create(provideWhitelistCacheProvider, provideProviderOptionsProvider, WorkflowDependencies.create(), profilerProvider, providePaymentTextDisplayerHelperProvider);
    this.accessoryAuthenticationWorkflowFactoryProvider = AccessoryAuthenticationWorkflowFactoryCreator.create(WorkflowDependencies.create(), profilerProvider);
    this.accessoryUpdateStatusWorkflowFactoryProvider = AccessoryUpdateStatusWorkflowFactoryCreator.create(WorkflowDependencies.create(), profilerProvider);
    // Wires the five accessory workflow factory providers into one cached WorkflowFactory; the
    // factories themselves are only created when the WorkflowFactory calls get() on them.
    this.workflowFactoryProvider = DoubleCheck.provider(WorkflowFactoryCreator.create(accessoryOfflineUpdateCheckWorkflowFactoryProvider, accessoryUpdateCheckWorkflowFactoryProvider, accessoryUpdateWorkflowFactoryProvider, accessoryAuthenticationWorkflowFactoryProvider, accessoryUpdateStatusWorkflowFactoryProvider));
    // Only the image helper and the transaction subcomponents need the toolkit, so it is wrapped
    // here, just before its first use.
    this.platformToolkitProvider = InstanceFactory.create(platformToolkitParam);
    this.provideImageHelperProvider = DefaultProviderModule_Companion_ProvideImageHelperFactory.create(platformToolkitProvider);
    this.paymentTextDisplayerCommonProvider = PaymentTextDisplayerCommonCreator.create(providePaymentTextDisplayerHelperProvider);
    // Caches the uncached common displayer behind the PaymentTextDisplayer type; the raw cast
    // bridges the two generic types.
    this.providePaymentTextDisplayerProvider = DoubleCheck.provider((Provider) paymentTextDisplayerCommonProvider);
  }

  @Override
  public void inject(DefaultProvider mpos) {
    // Works on whatever DefaultProvider is passed, which need not be the one given to the builder;
    // the graph itself still reads from the builder's provider.
    injectDefaultProvider(mpos);
  }

  @Override
  public TransactionComponent.Builder transactionComponentBuilder() {
    return new TransactionComponentBuilder();
  }

  private DefaultProvider injectDefaultProvider(DefaultProvider instance) {
    // The builder stored on the DefaultProvider is a separate new instance, distinct from any
    // returned by transactionComponentBuilder.
    DefaultProvider_MembersInjector.injectTransactionComponentBuilder(instance, new TransactionComponentBuilder());
    // get() returns the cached WorkflowFactory, so repeated injections all share one factory.
    DefaultProvider_MembersInjector.injectMWorkflowFactory(instance, workflowFactoryProvider.get());
    return instance;
  }

  /**
   * Calls the module method directly with the stored toolkit, giving the same kind of result as
   * provideImageHelperProvider.get() without the Provider wrapper; each call asks the module
   * again.
   */
  private AbstractImageHelper getAbstractImageHelper() {
    return DefaultProviderModule_Companion_ProvideImageHelperFactory.provideImageHelper(platformToolkit);
  }

  /**
   * Inner, non-static class: the subcomponents it builds use the enclosing component's fields,
   * such as providerProvider and profilerProvider.
   */
  private final class TransactionComponentBuilder implements TransactionComponent.Builder {
    private Configuration configuration;

    private DefaultTransaction transaction;

    @Override
    public TransactionComponentBuilder configuration(Configuration configuration) {
      // A null configuration fails at once with a NullPointerException instead of at build time.
      this.configuration = checkNotNull(configuration);
      return this;
    }

    @Override
    public TransactionComponentBuilder transaction(DefaultTransaction transaction) {
      // A null transaction is rejected the same way, so build only has to check that both setters
      // were called.
      this.transaction = checkNotNull(transaction);
      return this;
    }

    @Override
    public TransactionComponent build() {
      // Both inputs are required. Each build creates new ProcessorModule and
      // TransactionWorkflowModule instances, so two transaction components never share module
      // objects.
      checkBuilderRequirement(configuration, Configuration.class);
      checkBuilderRequirement(transaction, DefaultTransaction.class);
      return new TransactionComponentImpl(new ProcessorModule(), new TransactionWorkflowModule(), configuration, transaction);
    }
  }

  /**
   * One instance per built subcomponent; its providers combine this transaction's Configuration
   * and DefaultTransaction with providers owned by the root component.
   */
  private final class TransactionComponentImpl implements TransactionComponent {
    private final ProcessorModule processorModule;

    private final DefaultTransaction transaction;

    private final TransactionWorkflowModule workflowModule;

    private final Configuration configuration;

    /**
     * Unless a provider below wraps a root provider that is cached, none of these fields are
     * wrapped in DoubleCheck, so each get() builds a new object.
     */
    private Provider<Configuration> configurationProvider;

    private Provider<DefaultTransaction> transactionProvider;

    private Provider<TransactionProcessor> abstractTransactionProcessorProvider;

    private Provider<PaymentOfflineIccChargeWorkflow> paymentOfflineIccChargeWorkflowProvider;

    private Provider<PaymentQuickChipIccChargeWorkflow> paymentQuickChipIccChargeWorkflowProvider;

    private Provider<PaymentChargeRefundWorkflowFactory> paymentChargeRefundWorkflowFactoryProvider;

    private Provider<PaymentUsMagstripeChargeWorkflow> paymentUsMagstripeChargeWorkflowProvider;

    private Provider<PaymentMagstripeChargeWorkflow> paymentMagstripeChargeWorkflowProvider;

    private Provider<PaymentMotoWorkflow> paymentMotoWorkflowProvider;

    private Provider<PaymentWorkflowForCharge> paymentWorkflowForChargeProvider;

    private Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflowProvider;

    private Provider<PaymentQuickChipIccRefundWorkflow> paymentQuickChipIccRefundWorkflowProvider;

    private Provider<PaymentFullEmvRefundWorkflowFactory> paymentFullEmvRefundWorkflowFactoryProvider;

    private Provider<PaymentUsMagstripeRefundWorkflow> paymentUsMagstripeRefundWorkflowProvider;

    private Provider<PaymentMagstripeRefundWorkflowFactory> paymentMagstripeRefundWorkflowFactoryProvider;

    private Provider<PaymentWorkflowForRefund> paymentWorkflowForRefundProvider;

    private Provider<PaymentWorkflow> providePaymentWorkflowProvider;

    /**
     * Only TransactionComponentBuilder.build calls this, after both inputs are non-null;
     * initialize must run here because every provider field starts as null.
     */
    private TransactionComponentImpl(ProcessorModule processorModule,
        TransactionWorkflowModule workflowModule, Configuration configurationParam,
        DefaultTransaction transactionParam) {
      this.processorModule = processorModule;
      this.transaction = transactionParam;
      this.workflowModule = workflowModule;
      this.configuration = configurationParam;
      initialize(processorModule, workflowModule, configurationParam, transactionParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ProcessorModule processorModule,
        final TransactionWorkflowModule workflowModule, final Configuration configurationParam,
        final DefaultTransaction transactionParam) {
      // Both inputs are wrapped first because nearly every provider below takes one or both of
      // them.
      this.configurationProvider = InstanceFactory.create(configurationParam);
      this.transactionProvider = InstanceFactory.create(transactionParam);
      // Combines this subcomponent's ProcessorModule with the root DefaultProvider and this
      // transaction. It is uncached, so each workflow built from it gets the processor from a new
      // module call.
      this.abstractTransactionProcessorProvider = ProcessorModule_AbstractTransactionProcessorFactory.create(processorModule, providerProvider, transactionProvider);
      // The charge and refund workflow creators take the same core inputs (processor,
      // configuration, locale, transaction, dependencies, profiler) plus a varying mix of image
      // helper, displayer, helper and reader providers.
      this.paymentOfflineIccChargeWorkflowProvider = PaymentOfflineIccChargeWorkflowCreator.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, WorkflowDependencies.create(), provideImageHelperProvider, providePaymentTextDisplayerProvider, profilerProvider);
      this.paymentQuickChipIccChargeWorkflowProvider = PaymentQuickChipIccChargeWorkflowCreator.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, WorkflowDependencies.create(), provideImageHelperProvider, providePaymentTextDisplayerProvider, profilerProvider);
      // Takes the uncached common displayer and a new helper provider, so each factory it creates
      // has its own displayer and helper rather than the cached ones; it also feeds both the
      // charge and refund selectors.
      this.paymentChargeRefundWorkflowFactoryProvider = PaymentChargeRefundWorkflowFactory_Factory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, WorkflowDependencies.create(), provideImageHelperProvider, profilerProvider, paymentTextDisplayerCommonProvider, PaymentTextDisplayerHelperCreator.create());
      this.paymentUsMagstripeChargeWorkflowProvider = PaymentUsMagstripeChargeWorkflowCreator.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, WorkflowDependencies.create(), provideImageHelperProvider, ReaderHelperProvider.create(), profilerProvider);
      this.paymentMagstripeChargeWorkflowProvider = PaymentMagstripeChargeWorkflowCreator.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, WorkflowDependencies.create(), provideImageHelperProvider, ReaderHelperProvider.create(), profilerProvider, providePaymentTextDisplayerProvider);
      this.paymentMotoWorkflowProvider = PaymentMotoWorkflowCreator.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, WorkflowDependencies.create(), profilerProvider, providePaymentTextDisplayerProvider, providePaymentTextDisplayerHelperProvider);
      // Receives six workflow providers, not instances, so a workflow is created only when get()
      // is called on its provider.
      this.paymentWorkflowForChargeProvider = PaymentWorkflowForChargeCreator.create(configurationProvider, transactionProvider, paymentOfflineIccChargeWorkflowProvider, paymentQuickChipIccChargeWorkflowProvider, paymentChargeRefundWorkflowFactoryProvider, paymentUsMagstripeChargeWorkflowProvider, paymentMagstripeChargeWorkflowProvider, paymentMotoWorkflowProvider);
      // The gift card workflow gets the cached displayer and helper from the root component.
      this.giftCardTransactionWorkflowProvider = GiftCardTransactionWorkflowCreator.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, WorkflowDependencies.create(), profilerProvider, providePaymentTextDisplayerProvider, providePaymentTextDisplayerHelperProvider);
      this.paymentQuickChipIccRefundWorkflowProvider = PaymentQuickChipIccRefundWorkflowCreator.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, WorkflowDependencies.create(), providePaymentTextDisplayerProvider, profilerProvider);
      this.paymentFullEmvRefundWorkflowFactoryProvider = PaymentFullEmvRefundWorkflowFactoryCreator.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, WorkflowDependencies.create(), providePaymentTextDisplayerProvider, profilerProvider, providePaymentTextDisplayerHelperProvider);
      this.paymentUsMagstripeRefundWorkflowProvider = PaymentUsMagstripeRefundWorkflowCreator.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, WorkflowDependencies.create(), profilerProvider);
      this.paymentMagstripeRefundWorkflowFactoryProvider = PaymentMagstripeRefundWorkflowFactoryCreator.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, WorkflowDependencies.create(), providePaymentTextDisplayerProvider, ReaderHelperProvider.create(), profilerProvider, providePaymentTextDisplayerHelperProvider);
      this.paymentWorkflowForRefundProvider = PaymentWorkflowForRefundCreator.create(transactionProvider, configurationProvider, paymentQuickChipIccRefundWorkflowProvider, paymentFullEmvRefundWorkflowFactoryProvider, paymentUsMagstripeRefundWorkflowProvider, paymentMagstripeRefundWorkflowFactoryProvider, paymentChargeRefundWorkflowFactoryProvider);
      // Must be assigned last, since it needs the charge, gift card and refund providers wired
      // above; it is consumed by defaultTransactionWorkflow.
      this.providePaymentWorkflowProvider = PaymentWorkflowCreator.create(workflowModule, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider, paymentWorkflowForRefundProvider, transactionProvider);
    }

    @Override
    public PaymentWorkflow paymentWorkflow() {
      // Calls the module method directly with the stored transaction, using the same inputs as
      // providePaymentWorkflowProvider; nothing is cached here, so the module runs again on every
      // call.
      return PaymentWorkflowCreator.providePaymentWorkflow(this.workflowModule, this.paymentWorkflowForChargeProvider, this.giftCardTransactionWorkflowProvider, this.paymentWorkflowForRefundProvider, this.transaction);
    }

    @Override
    public DefaultTransactionWorkflow defaultTransactionWorkflow() {
      // Each call builds a new DefaultTransactionWorkflow with a fresh processor, a new
      // FragmentFactory and an image helper from the root toolkit. It passes the payment workflow
      // as a Provider, so that workflow is resolved only when the transaction workflow asks for
      // it.
      return new DefaultTransactionWorkflow(getAbstractTransactionProcessor(), configuration, DefaultProviderModule_Companion_ProvideLocaleFactory.provideLocale(), new FragmentFactory(), getAbstractImageHelper(), this.providePaymentWorkflowProvider, profiler);
    }

    private TransactionProcessor getAbstractTransactionProcessor() {
      // Uses the root component's DefaultProvider field and this subcomponent's module and
      // transaction, giving the same kind of result as one get() on
      // abstractTransactionProcessorProvider.
      return ProcessorModule_AbstractTransactionProcessorFactory.abstractTransactionProcessor(processorModule, provider, transaction);
    }
  }
}
