/*
 * Wires the pay server's object graph for Guice. The PayServerConfiguration passed to the
 * constructor is bound as an instance, service and repository interfaces are bound to their
 * implementations, and each message processor is registered in a map keyed by the MessageType it
 * reports. Repositories and process services are singletons, so every object that injects them
 * shares their state, while most other bindings produce a new instance for each injection.
 * Provider methods add singleton update-runner objects, an ObjectMapper reachable only through the
 * JsonObjectMapper qualifier, and a Bean Validation Validator, and an assisted-injection factory
 * builds SdkProvider instances on demand.
 */
package io.sydatra.payserver.server.binding;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;

import io.sydatra.payserver.bridge.jackson.ObjectMapperFactory;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.server.exception.converter.ExceptionConverter;
import io.sydatra.payserver.server.exception.converter.ExceptionToP3MessageConverter;
import io.sydatra.payserver.server.processor.AbortOperationRequestProcessor;
import io.sydatra.payserver.server.processor.AmendTransactionRequestProcessor;
import io.sydatra.payserver.server.processor.DeleteConfigurationRequestProcessor;
import io.sydatra.payserver.server.processor.DeleteTransactionsRequestProcessor;
import io.sydatra.payserver.server.processor.ExecuteTransactionRequestProcessor;
import io.sydatra.payserver.server.processor.GetDevicesRequestProcessor;
import io.sydatra.payserver.server.processor.GetTransactionRequestProcessor;
import io.sydatra.payserver.server.processor.LoginMerchantRequestProcessor;
import io.sydatra.payserver.server.processor.MessageProcessor;
import io.sydatra.payserver.server.processor.QueryTransactionsRequestProcessor;
import io.sydatra.payserver.server.processor.ScanBarcodeRequestProcessor;
import io.sydatra.payserver.server.processor.SubmitSignatureRequestProcessor;
import io.sydatra.payserver.server.processor.SubmitTransactionsBatchRequestProcessor;
import io.sydatra.payserver.server.processor.SynchronizeConfigurationRequestProcessor;
import io.sydatra.payserver.server.processor.validation.MessageValidator;
import io.sydatra.payserver.server.processor.validation.MessageValidatorImpl;
import io.sydatra.payserver.server.protocol.P3GeneralMessageHandler;
import io.sydatra.payserver.server.protocol.P3GeneralMessageHandlerImpl;
import io.sydatra.payserver.server.service.operation.ProcessCancelerService;
import io.sydatra.payserver.server.service.operation.ProcessCancelerServiceImpl;
import io.sydatra.payserver.server.service.operation.ProcessService;
import io.sydatra.payserver.server.service.operation.ProcessServiceImpl;
import io.sydatra.payserver.server.service.operation.scan.BarcodeProcessService;
import io.sydatra.payserver.server.service.operation.scan.BarcodeProcessServiceImpl;
import io.sydatra.payserver.server.service.operation.transaction.TransactionProcessService;
import io.sydatra.payserver.server.service.operation.transaction.TransactionProcessServiceImpl;
import io.sydatra.payserver.server.service.resource.DeviceDisconnector;
import io.sydatra.payserver.server.service.resource.DeviceDisconnectorImpl;
import io.sydatra.payserver.server.service.resource.DeviceFactory;
import io.sydatra.payserver.server.service.resource.DeviceFactoryImpl;
import io.sydatra.payserver.server.service.resource.DeviceListComposer;
import io.sydatra.payserver.server.service.resource.DeviceListComposerImpl;
import io.sydatra.payserver.server.service.resource.DeviceRepository;
import io.sydatra.payserver.server.service.resource.DeviceRepositoryImpl;
import io.sydatra.payserver.server.service.sdk.SydatraSdkProvider;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.sdk.SdkProviderFactory;
import io.sydatra.payserver.server.service.sdk.SdkProviderRepository;
import io.sydatra.payserver.server.service.sdk.SdkProviderRepositoryImpl;
import io.sydatra.payserver.server.service.sdk.updates.DefaultPeriodicalUpdateRunnerFactory;
import io.sydatra.payserver.server.service.sdk.updates.DefaultSdkProvider;
import io.sydatra.payserver.server.service.sdk.updates.SydatraSdkProviderWithPeriodicalUpdates;
import io.sydatra.payserver.server.service.sdk.updates.PeriodicalUpdateRunnerFactory;
import io.sydatra.payserver.server.service.sdk.updates.PeriodicalUpdateRunnerManager;
import io.sydatra.payserver.server.service.setup.config.ConfigLoader;
import io.sydatra.payserver.server.service.setup.config.FileConfigLoader;
import io.sydatra.payserver.server.service.setup.config.RuntimeConfigurationProvider;
import io.sydatra.payserver.server.service.setup.config.model.RuntimeConfiguration;
import io.sydatra.payserver.server.service.setup.conversion.DeviceConfigConverter;
import io.sydatra.payserver.server.service.setup.conversion.DeviceConfigConverterImpl;
import io.sydatra.payserver.server.service.setup.parser.PayServerConfiguration;
import io.sydatra.payserver.server.session.PayServerSession;
import io.sydatra.payserver.server.session.PayServerSessionImpl;

import javax.inject.Singleton;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

/**
 * A {@link com.google.inject.Module} that is used for dependency resolution - mapping all configured class implementations to their interface
 * representations at runtime.
 */
public class ServerConfigModule extends AbstractModule {

    /**
     * Held only until configure runs, where it becomes the one PayServerConfiguration that every
     * injection point receives. Guice rejects a null instance binding when the injector is
     * created, so a null constructor argument fails there rather than here.
     */
    private PayServerConfiguration configuration;

    public ServerConfigModule(PayServerConfiguration payServerConfiguration) {
        this.configuration = payServerConfiguration;
    }

    /**
     * Bindings without a scope yield a new instance for each injection point, while those marked
     * Scopes.SINGLETON are created once per injector. Changing a scope therefore changes whether
     * state is shared.
     */
    @Override
    protected void configure() {

        // binding of PayServerConfiguration to the given configuration
        bind(PayServerConfiguration.class).toInstance(configuration);

        // binding of main objects
        bind(ConfigLoader.class).to(FileConfigLoader.class).in(Scopes.SINGLETON);
        // The session, factory, converter, handler, validator and composer bindings on this and
        // the following lines are unscoped, so each class that injects one of them holds its own
        // instance.
        bind(PayServerSession.class).to(PayServerSessionImpl.class);
        // This is bound to a provider class without a scope, so the provider's get method runs
        // again for every injection of RuntimeConfiguration. ServerInitializerModule asks for it
        // through a Provider when it builds the device list.
        bind(RuntimeConfiguration.class).toProvider(RuntimeConfigurationProvider.class);
        bind(DeviceFactory.class).to(DeviceFactoryImpl.class);
        bind(DeviceConfigConverter.class).to(DeviceConfigConverterImpl.class);
        bind(DeviceDisconnector.class).to(DeviceDisconnectorImpl.class);
        bind(P3GeneralMessageHandler.class).to(P3GeneralMessageHandlerImpl.class);
        bind(ExceptionConverter.class).to(ExceptionToP3MessageConverter.class);
        bind(MessageValidator.class).to(MessageValidatorImpl.class);
        bind(DeviceListComposer.class).to(DeviceListComposerImpl.class);
        // Both repositories are singletons, so every session and processor that injects them works
        // on the same repository object. Removing the scope would give each consumer its own
        // separate instance.
        bind(SdkProviderRepository.class).to(SdkProviderRepositoryImpl.class).in(Scopes.SINGLETON);
        bind(DeviceRepository.class).to(DeviceRepositoryImpl.class).in(Scopes.SINGLETON);

        // processes
        bind(TransactionProcessService.class).to(TransactionProcessServiceImpl.class).in(Scopes.SINGLETON);
        // These process services are also singletons, so all message processors that inject them
        // share one instance of each and whatever state that instance keeps.
        bind(BarcodeProcessService.class).to(BarcodeProcessServiceImpl.class).in(Scopes.SINGLETON);
        bind(ProcessCancelerService.class).to(ProcessCancelerServiceImpl.class).in(Scopes.SINGLETON);
        bind(ProcessService.class).to(ProcessServiceImpl.class).in(Scopes.SINGLETON);

        // ordering message processors in a map by message type
        MapBinder<MessageType, MessageProcessor> messageProcessorMapBinder = MapBinder.newMapBinder(binder(), MessageType.class, MessageProcessor.class);
        // Each map key comes from the processor's static getMessageType, and the resulting map is
        // what an injection of Map<MessageType, MessageProcessor> receives. MapBinder rejects two
        // entries with the same key when the injector is built, so two processors that report the
        // same type make startup fail. A processor not listed here gets no entry, and its message
        // type has no handler in the map.
        messageProcessorMapBinder.addBinding(AbortOperationRequestProcessor.getMessageType()).to(AbortOperationRequestProcessor.class);
        messageProcessorMapBinder.addBinding(AmendTransactionRequestProcessor.getMessageType()).to(AmendTransactionRequestProcessor.class);
        messageProcessorMapBinder.addBinding(DeleteConfigurationRequestProcessor.getMessageType()).to(DeleteConfigurationRequestProcessor.class);
        messageProcessorMapBinder.addBinding(DeleteTransactionsRequestProcessor.getMessageType()).to(DeleteTransactionsRequestProcessor.class);
        messageProcessorMapBinder.addBinding(ExecuteTransactionRequestProcessor.getMessageType()).to(ExecuteTransactionRequestProcessor.class);
        messageProcessorMapBinder.addBinding(GetDevicesRequestProcessor.getMessageType()).to(GetDevicesRequestProcessor.class);
        messageProcessorMapBinder.addBinding(GetTransactionRequestProcessor.getMessageType()).to(GetTransactionRequestProcessor.class);
        messageProcessorMapBinder.addBinding(LoginMerchantRequestProcessor.getMessageType()).to(LoginMerchantRequestProcessor.class);
        messageProcessorMapBinder.addBinding(QueryTransactionsRequestProcessor.getMessageType()).to(QueryTransactionsRequestProcessor.class);
        messageProcessorMapBinder.addBinding(ScanBarcodeRequestProcessor.getMessageType()).to(ScanBarcodeRequestProcessor.class);
        messageProcessorMapBinder.addBinding(SubmitSignatureRequestProcessor.getMessageType()).to(SubmitSignatureRequestProcessor.class);
        messageProcessorMapBinder.addBinding(SubmitTransactionsBatchRequestProcessor.getMessageType()).to(SubmitTransactionsBatchRequestProcessor.class);
        messageProcessorMapBinder.addBinding(SynchronizeConfigurationRequestProcessor.getMessageType()).to(SynchronizeConfigurationRequestProcessor.class);

        // using annotations for binding distinction
        bind(SdkProvider.class).annotatedWith(DefaultSdkProvider.class).to(SydatraSdkProvider.class);

        // The assisted factory creates SydatraSdkProviderWithPeriodicalUpdates instances on
        // demand through SdkProviderFactory. An injection point qualified with @DefaultSdkProvider
        // instead receives SydatraSdkProvider.
        install(new FactoryModuleBuilder()
                .implement(SdkProvider.class, SydatraSdkProviderWithPeriodicalUpdates.class)
                .build(SdkProviderFactory.class));
    }

    /**
     * Returns a {@link PeriodicalUpdateRunnerManager} instance to perform cyclic updates for sydatra sdk entities.
     * This Provider creates a Singleton of this class at runtime and makes it available for dependency injection.
     *
     * @return instance of {@link PeriodicalUpdateRunnerManager} used for cyclic updates
     */
    @Provides
    @Singleton
    public PeriodicalUpdateRunnerManager periodicalUpdateRunnerManager(PeriodicalUpdateRunnerFactory periodicalUpdateRunnerFactory) {
        // Receives the singleton PeriodicalUpdateRunnerFactory from the provider method below.
        // Because the manager is also a singleton, all consumers share this one manager and the
        // factory it holds.
        return new PeriodicalUpdateRunnerManager(periodicalUpdateRunnerFactory);
    }

    /**
     * Returns a {@link PeriodicalUpdateRunnerFactory} instance that is provided to create {@link PeriodicalUpdateRunner} instances.
     * This Provider creates a Singleton of this class at runtime and makes it available for dependency injection.
     *
     * @return instance of {@link PeriodicalUpdateRunnerFactory} used for creation of {@link PeriodicalUpdateRunner} instances.
     */
    @Provides
    @Singleton
    public PeriodicalUpdateRunnerFactory periodicalUpdateRunnerFactory() {
        // Created once per injector. The manager above and any other consumer of
        // PeriodicalUpdateRunnerFactory get this same DefaultPeriodicalUpdateRunnerFactory.
        return new DefaultPeriodicalUpdateRunnerFactory();
    }

    /**
     * Returns a {@link ObjectMapper} instance to be used within the payserver scope. {@link JsonObjectMapper} creates a separation between
     * separate ObjectMapper implementations within Guice.
     *
     * This Provider implements a Singleton of this class at runtime and makes it available for dependency injection.
     * @return instance of {@link ObjectMapper} used within the payserver scope.
     */
    @Provides
    @Singleton
    @JsonObjectMapper
    public ObjectMapper provideJsonObjectMapper() {
        // Because of the JsonObjectMapper qualifier, only injection points annotated with it get
        // this mapper. An unannotated ObjectMapper request uses a different key, and this method
        // does not satisfy it.
        return ObjectMapperFactory.createP3ObjectMapper();
    }

    /**
     * Supplies the Bean Validation Validator as a singleton, so the default factory is built only
     * once per injector.
     */
    @Provides
    @Singleton
    public Validator provideValidator() {
        // buildDefaultValidatorFactory looks for a Bean Validation provider on the classpath and
        // throws a ValidationException if it finds none. That error appears when Guice provisions
        // this Validator.
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        // Validators from the default factory are thread-safe, so one instance can be shared by
        // every consumer.
        return factory.getValidator();
    }

}
