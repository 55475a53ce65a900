/*
 * Adds the routing layer and SDK-side objects to the Guice graph: singleton forward and reverse
 * message processor routers, an assisted factory for SdkProvider, a singleton SDK component, a
 * Router table, and a device list built from the runtime configuration. The device list is
 * unscoped, so each injection reads RuntimeConfiguration again and creates new Device objects
 * through DeviceFactory. The other provided objects exist once per injector.
 */
package io.sydatra.payserver.server.binding;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.assistedinject.FactoryModuleBuilder;

import io.mpos.java.SdkComponentBuilderKt;
import io.mpos.shared.helper.SdkBuildType;
import io.mpos.shared.provider.di.component.SdkComponent;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.server.processor.router.MessageProcessorReverseRouter;
import io.sydatra.payserver.server.processor.router.MessageProcessorReverseRouterImpl;
import io.sydatra.payserver.server.processor.router.MessageProcessorRouter;
import io.sydatra.payserver.server.processor.router.MessageProcessorRouterImpl;
import io.sydatra.payserver.server.router.Router;
import io.sydatra.payserver.server.service.resource.Device;
import io.sydatra.payserver.server.service.resource.DeviceFactory;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.sdk.SdkProviderFactory;
import io.sydatra.payserver.server.service.sdk.updates.SydatraSdkProviderWithPeriodicalUpdates;
import io.sydatra.payserver.server.service.setup.config.model.DeviceConfig;
import io.sydatra.payserver.server.service.setup.config.model.RuntimeConfiguration;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * A {@link com.google.inject.Module} that is used for dependency resolution - mapping some of the
 * configured class implementations to their interface representations and instantiating singletons at runtime.
 */
public class ServerInitializerModule extends AbstractModule {

    /**
     * Both routers are singletons, so every caller shares one forward router and one reverse
     * router.
     */
    @Override
    protected void configure() {

        // processors
        bind(MessageProcessorRouter.class).to(MessageProcessorRouterImpl.class).in(Scopes.SINGLETON);
        bind(MessageProcessorReverseRouter.class).to(MessageProcessorReverseRouterImpl.class).in(Scopes.SINGLETON);

        // SdkProviderFactory gets an assisted-injection implementation whose create methods return
        // SydatraSdkProviderWithPeriodicalUpdates as SdkProvider. ServerConfigModule declares the
        // same factory with the same implementation.
        install(new FactoryModuleBuilder()
                .implement(SdkProvider.class, SydatraSdkProviderWithPeriodicalUpdates.class)
                .build(SdkProviderFactory.class));
    }

    @Provides
    @Singleton
    public SdkComponent provideSdkComponent() {
        // Built once through the Java SDK component builder, with the SdkBuildType constructed
        // from false. Every consumer shares this SdkComponent.
        return SdkComponentBuilderKt.createJavaSdkComponentBuilder()
                .sdkBuildType(new SdkBuildType(false))
                .build();
    }

    /**
     * Unscoped, so each injection of List<Device> builds a fresh list of new Device objects
     * instead of sharing one.
     */
    @Provides
    public List<Device> provideDeviceList(Provider<RuntimeConfiguration> runtimeConfigurationProvider, DeviceFactory deviceFactory) {

        // The Provider's get is called at this moment. Because RuntimeConfiguration is bound
        // unscoped to a provider class, the configuration is obtained again on every call instead
        // of being captured once.
        List<DeviceConfig> deviceConfigList = runtimeConfigurationProvider.get().getDeviceConfigs();

        // Maps each DeviceConfig, in list order, to a Device through DeviceFactory.create. For
        // example, three configs give three devices in the same order, and an empty config list
        // gives an empty device list.
        return deviceConfigList.stream().map(deviceFactory::create).collect(Collectors.toList());
    }

    @Provides
    @Singleton
    public Router<MessageType, MessageType> provideRouter() {
        // Each route maps a message type plus an optional path to that same message type. Abort,
        // execute and submit-signature requests are registered both with the devices/:deviceId
        // path and with a null path. Scan-barcode requests are registered only with the device
        // path, and every other type only with a null path.
        return new Router<MessageType, MessageType>().addRoute(MessageType.LOGIN_MERCHANT_REQUEST, null, MessageType.LOGIN_MERCHANT_REQUEST)
                .addRoute(MessageType.GET_DEVICES_REQUEST, null, MessageType.GET_DEVICES_REQUEST)
                .addRoute(MessageType.ABORT_OPERATION_REQUEST, "devices/:deviceId", MessageType.ABORT_OPERATION_REQUEST)
                .addRoute(MessageType.ABORT_OPERATION_REQUEST, null, MessageType.ABORT_OPERATION_REQUEST)
                .addRoute(MessageType.GET_TRANSACTION_REQUEST, null, MessageType.GET_TRANSACTION_REQUEST)
                .addRoute(MessageType.QUERY_TRANSACTIONS_REQUEST, null, MessageType.QUERY_TRANSACTIONS_REQUEST)
                .addRoute(MessageType.EXECUTE_TRANSACTION_REQUEST, "devices/:deviceId", MessageType.EXECUTE_TRANSACTION_REQUEST)
                .addRoute(MessageType.EXECUTE_TRANSACTION_REQUEST, null, MessageType.EXECUTE_TRANSACTION_REQUEST)
                .addRoute(MessageType.AMEND_TRANSACTION_REQUEST, null, MessageType.AMEND_TRANSACTION_REQUEST)
                .addRoute(MessageType.SUBMIT_SIGNATURE_REQUEST, "devices/:deviceId", MessageType.SUBMIT_SIGNATURE_REQUEST)
                .addRoute(MessageType.SUBMIT_SIGNATURE_REQUEST, null, MessageType.SUBMIT_SIGNATURE_REQUEST)
                .addRoute(MessageType.SYNCHRONIZE_CONFIGURATION_REQUEST, null, MessageType.SYNCHRONIZE_CONFIGURATION_REQUEST)
                .addRoute(MessageType.SUBMIT_TRANSACTIONS_BATCH_REQUEST, null, MessageType.SUBMIT_TRANSACTIONS_BATCH_REQUEST)
                .addRoute(MessageType.SCAN_BARCODE_REQUEST, "devices/:deviceId", MessageType.SCAN_BARCODE_REQUEST)
                .addRoute(MessageType.DELETE_CONFIGURATION_REQUEST, null, MessageType.DELETE_CONFIGURATION_REQUEST)
                .addRoute(MessageType.DELETE_TRANSACTIONS_REQUEST, null, MessageType.DELETE_TRANSACTIONS_REQUEST);
    }


}
