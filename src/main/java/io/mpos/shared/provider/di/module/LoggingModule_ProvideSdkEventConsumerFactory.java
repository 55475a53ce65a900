/*
 * Turns one EventConsumer, taken from platformEventConsumerProvider, into another EventConsumer
 * through LoggingModule.provideSdkEventConsumer, and fails on a null result. Input and output
 * share the EventConsumer type, and the SdkEventConsumer qualifier is recorded as metadata on this
 * factory.
 */
package io.mpos.shared.provider.di.module;

import com.pelvinex.logger.EventConsumer;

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
public final class LoggingModule_ProvideSdkEventConsumerFactory implements Factory<EventConsumer> {
  private final LoggingModule module;

  // Read once in each get() call and never in the constructor, so the platform consumer is
  // resolved lazily.
  private final Provider<EventConsumer> platformEventConsumerProvider;

  public LoggingModule_ProvideSdkEventConsumerFactory(LoggingModule module,
      Provider<EventConsumer> platformEventConsumerProvider) {
    this.module = module;
    this.platformEventConsumerProvider = platformEventConsumerProvider;
  }

  @Override
  public EventConsumer get() {
    return provideSdkEventConsumer(module, platformEventConsumerProvider.get());
  }

  public static LoggingModule_ProvideSdkEventConsumerFactory create(LoggingModule module,
      Provider<EventConsumer> platformEventConsumerProvider) {
    return new LoggingModule_ProvideSdkEventConsumerFactory(module, platformEventConsumerProvider);
  }

  public static EventConsumer provideSdkEventConsumer(LoggingModule instance,
      EventConsumer platformEventConsumer) {
    // NullPointerException is thrown here if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideSdkEventConsumer(platformEventConsumer));
  }
}
