/*
 * Starts the pay server: main reads config.yaml into a PayServerConfiguration, builds a Guice
 * injector around it and calls run. run opens one listener per configured server, all sharing one
 * boss and one worker event loop group, with the pipeline chosen by transport and the inbound
 * handler class by protocol and transport. After run returns, main sets up remote logging and
 * dispatches a start event. shutdown stops both event loop groups and does nothing unless run has
 * created them.
 */
package io.sydatra.payserver.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.google.inject.Guice;
import com.google.inject.Injector;

import io.mpos.java.Mpos;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.di.component.SdkComponent;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.Future;
import io.netty.util.internal.logging.InternalLoggerFactory;
import io.netty.util.internal.logging.Slf4JLoggerFactory;
import io.sydatra.payserver.bridge.netty.pipeline.ChannelInitializerFactory;
import io.sydatra.payserver.bridge.netty.pipeline.HandlerFactory;
import io.sydatra.payserver.bridge.netty.pipeline.Protocol;
import io.sydatra.payserver.bridge.netty.pipeline.Transport;
import io.sydatra.payserver.server.binding.ServerConfigModule;
import io.sydatra.payserver.server.binding.ServerInitializerModule;
import io.sydatra.payserver.server.exception.CustomUncaughtExceptionHandler;
import io.sydatra.payserver.server.exception.ServerSetupException;
import io.sydatra.payserver.server.protocol.p3tcp.P3TcpInboundServerHandler;
import io.sydatra.payserver.server.protocol.p3web.P3WebInboundServerHandler;
import io.sydatra.payserver.server.service.log.RemoteLogEvent;
import io.sydatra.payserver.server.service.log.RemoteLogEventHandler;
import io.sydatra.payserver.server.service.log.RemoteLogModuleKt;
import io.sydatra.payserver.server.service.setup.parser.PayServerConfiguration;
import io.sydatra.payserver.server.service.setup.parser.PayServerDefaultsProvider;
import io.sydatra.payserver.server.service.setup.parser.PayServerParser;
import io.sydatra.payserver.server.service.setup.parser.RawConfigFile;
import io.sydatra.payserver.server.service.setup.parser.validator.PayServerConfigurationValidator;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Server {

    private static final Logger logger = LoggerFactory.getLogger(Server.class);

    private static final String DEFAULT_CONFIG_PATH = "config.yaml";

    private Injector injector;
    /**
     * Null until run creates them; shutdown relies on that check.
     */
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;

    public Server(Injector injector) {
        this.injector = injector;
    }

    public void run() {
        // Set first so Netty's internal logging goes through SLF4J.
        InternalLoggerFactory.setDefaultFactory(new Slf4JLoggerFactory());
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler());

        // Create Factories
        HandlerFactory handlerFactory = new HandlerFactory();
        ChannelInitializerFactory channelInitializerFactory = new ChannelInitializerFactory(injector, handlerFactory);

        // Used as the SO_TIMEOUT value of each listening socket, in milliseconds.
        final int timeoutMillis = 1000;
        // The boss group accepts connections, the worker group does their I/O; both are shared by
        // every listener.
        bossGroup = new NioEventLoopGroup();
        workerGroup = new NioEventLoopGroup(); //default = CPUs x 2 threads
        final PayServerConfiguration payServerConfiguration = injector.getInstance(PayServerConfiguration.class);
        // Listeners are bound one after another; a bind failure other than an interrupt is
        // rethrown by sync and ends the loop, so later configs are not bound.
        payServerConfiguration.getServerConfigs().forEach(serverConfig -> {
            // An unknown protocol and transport pair throws here, before any bootstrap for this
            // config is built.
            final Class handlerClass = provideHandlerClassForProtocolAndTransport(serverConfig.getProtocol(), serverConfig.getTransport());

            ServerBootstrap bootstrap = new ServerBootstrap();

            // Up to 128 pending connections may queue; accepted sockets get TCP keepalive.
            bootstrap.group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel.class)
                    .childHandler(channelInitializerFactory.create(serverConfig.getTransport(), Arrays.asList(handlerClass)))
                    .option(ChannelOption.SO_BACKLOG, 128)
                    .option(ChannelOption.SO_TIMEOUT, timeoutMillis)
                    .childOption(ChannelOption.SO_KEEPALIVE, true);

            // Logged once for each configured listener, since it sits inside the loop.
            logger.info("Using Sydatra Java SDK version " + Mpos.getVersion());

            try {
                bootstrap.bind(serverConfig.getHost(), serverConfig.getPort()).sync();
                logger.info("Server started on {}:{} successfully!", serverConfig.getHost(), serverConfig.getPort());
            } catch (InterruptedException e) {
                logger.error("There was an error on port binding!");
            }
        });
    }

    public void shutdown() throws InterruptedException {
        if (bossGroup != null && workerGroup != null) {
            // Quiet period 0 and timeout 100 ms; both shutdowns are requested before either is
            // awaited, so they proceed together.
            final Future<?> bossFuture = bossGroup.shutdownGracefully(0, 100, TimeUnit.MILLISECONDS);
            final Future<?> workerFuture = workerGroup.shutdownGracefully(0, 100, TimeUnit.MILLISECONDS);
            bossFuture.await();
            workerFuture.await();
        }
    }

    /**
     * Only P3 is known, with either transport; a null transport makes the switch throw
     * NullPointerException.
     */
    private Class provideHandlerClassForProtocolAndTransport(Protocol protocol, Transport transport) {
        if (protocol == Protocol.P3) {
            switch (transport) {
                case FRAMED_TCP:
                    return P3TcpInboundServerHandler.class;
                case WEBSOCKET:
                    return P3WebInboundServerHandler.class;
            }
        }
        // Reached for any protocol other than P3.
        throw new ServerSetupException("The server protocol " + protocol + " or " + transport + " transport is unknown!");
    }

    public static void main(String[] args) {
        ObjectMapper yamlMapper = new YAMLMapper();
        // A snake_case key in the YAML fills the camelCase property made of the same words.
        yamlMapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
        PayServerConfigurationValidator payServerConfigurationValidator = new PayServerConfigurationValidator();
        PayServerDefaultsProvider payServerDefaultsProvider = new PayServerDefaultsProvider();
        PayServerParser payServerParser = new PayServerParser(payServerConfigurationValidator, yamlMapper, payServerDefaultsProvider);
        // The path is relative to the working directory.
        RawConfigFile rawConfigFile = payServerParser.parseConfigurationFile(DEFAULT_CONFIG_PATH);
        PayServerConfiguration payServerConfiguration = payServerParser.mapYamlToPayServerConfiguration(rawConfigFile);

        // The injector later supplies the configuration to run and the inbound handler for each
        // new channel.
        Injector injector = Guice.createInjector(new ServerConfigModule(payServerConfiguration), new ServerInitializerModule());
        // run returns once all binds are attempted; the event loop threads keep the process alive.
        new Server(injector).run();
        RemoteLogModuleKt.initRemoteLog(payServerConfiguration.getRemoteLogConfig(), injector.getInstance(SdkComponent.class).externalLogsUploader());

        Profiler.setIntegrationType(Profiler.IntegrationType.PAYSERVER);
        // Dispatched only after the listeners are up and remote logging is set up.
        RemoteLogEventHandler.dispatch(RemoteLogEvent.Start.INSTANCE);
    }

}
