/*
 * Supplies the LoggerFactory by passing an EventConsumer to the module's provideLoggerFactory
 * method. The ScopeMetadata names javax.inject.Singleton. The QualifierMetadata names
 * SdkEventConsumer, so the consumer involved is the one bound under that qualifier, not a plain
 * EventConsumer. Each get() resolves the consumer and calls the module again.
 */
package io.mpos.shared.provider.di.module;

import com.pelvinex.logger.EventConsumer;
import com.pelvinex.logger.LoggerFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("io.mpos.shared.provider.di.module.SdkEventConsumer")
@DaggerGenerated
public final class LoggingModule_ProvideLoggerFactoryFactory implements Factory<LoggerFactory> {
  private final LoggingModule module;

  private final Provider<EventConsumer> consumerProvider;

  private LoggingModule_ProvideLoggerFactoryFactory(LoggingModule module, Provider<EventConsumer> consumerProvider) {
    this.module = module;
    this.consumerProvider = consumerProvider;
  }

  @Override
  public LoggerFactory get() {
    // The consumer is fetched on every call, before the module runs, so a failure inside the
    // consumer's provider prevents any LoggerFactory from being built.
    return provideLoggerFactory(module, consumerProvider.get());
  }

  public static LoggingModule_ProvideLoggerFactoryFactory create(LoggingModule module, Provider<EventConsumer> consumerProvider) {
    return new LoggingModule_ProvideLoggerFactoryFactory(module, consumerProvider);
  }

  /**
   * Proxies {@link LoggingModule#provideLoggerFactory(EventConsumer)}.
   */
  public static LoggerFactory provideLoggerFactory(LoggingModule instance, EventConsumer consumer) {
    // A null LoggerFactory from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideLoggerFactory(consumer));
  }
}
