/*
 * Supplies the LoggerFactory binding by pulling an EventConsumer from its provider and passing it
 * to LoggingModule.provideLoggerFactory, then null-checking the result. The consumer is fetched
 * only when get() runs. Each call therefore hands the module whatever consumer the provider
 * returns at that moment.
 */
package io.mpos.shared.provider.di.module;

import com.pelvinex.logger.EventConsumer;
import com.pelvinex.logger.LoggerFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("io.mpos.shared.provider.di.module.SdkEventConsumer")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LoggingModule_ProvideLoggerFactoryFactory implements Factory<LoggerFactory> {
  private final LoggingModule module;

  // The consumer handed to the module; the provider's own scoping decides whether the same
  // consumer is shared between calls.
  private final Provider<EventConsumer> consumerProvider;

  public LoggingModule_ProvideLoggerFactoryFactory(LoggingModule module,
      Provider<EventConsumer> consumerProvider) {
    this.module = module;
    this.consumerProvider = consumerProvider;
  }

  @Override
  public LoggerFactory get() {
    return provideLoggerFactory(module, consumerProvider.get());
  }

  public static LoggingModule_ProvideLoggerFactoryFactory create(LoggingModule module,
      Provider<EventConsumer> consumerProvider) {
    return new LoggingModule_ProvideLoggerFactoryFactory(module, consumerProvider);
  }

  public static LoggerFactory provideLoggerFactory(LoggingModule instance,
      EventConsumer consumer) {
    // Throws NullPointerException if the module returns no LoggerFactory, so the failure shows
    // where the binding is resolved.
    return Preconditions.checkNotNullFromProvides(instance.provideLoggerFactory(consumer));
  }
}
