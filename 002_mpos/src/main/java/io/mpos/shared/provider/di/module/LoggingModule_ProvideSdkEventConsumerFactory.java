/*
 * Wraps or replaces the platform EventConsumer with the SDK's EventConsumer by passing it to the
 * module's provideSdkEventConsumer method. Input and output share the EventConsumer type. The
 * SdkEventConsumer qualifier in QualifierMetadata is what keeps this binding apart from the
 * platform consumer it takes in. Each get() resolves the platform consumer and calls the module
 * anew.
 */
package io.mpos.shared.provider.di.module;

import com.pelvinex.logger.EventConsumer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("io.mpos.shared.provider.di.module.SdkEventConsumer")
@DaggerGenerated
public final class LoggingModule_ProvideSdkEventConsumerFactory implements Factory<EventConsumer> {
  private final LoggingModule module;

  /**
   * The input consumer; it has to be a different binding from this factory's own output, since
   * both are EventConsumer and resolving one through the other would loop.
   */
  private final Provider<EventConsumer> platformEventConsumerProvider;

  private LoggingModule_ProvideSdkEventConsumerFactory(LoggingModule module, Provider<EventConsumer> platformEventConsumerProvider) {
    this.module = module;
    this.platformEventConsumerProvider = platformEventConsumerProvider;
  }

  @Override
  public EventConsumer get() {
    return provideSdkEventConsumer(module, platformEventConsumerProvider.get());
  }

  public static LoggingModule_ProvideSdkEventConsumerFactory create(LoggingModule module, Provider<EventConsumer> platformEventConsumerProvider) {
    return new LoggingModule_ProvideSdkEventConsumerFactory(module, platformEventConsumerProvider);
  }

  /**
   * Proxies {@link LoggingModule#provideSdkEventConsumer(EventConsumer)}.
   */
  public static EventConsumer provideSdkEventConsumer(LoggingModule instance, EventConsumer platformEventConsumer) {
    // Rejects a null consumer from the module with a NullPointerException, so loggers built on it
    // never receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideSdkEventConsumer(platformEventConsumer));
  }
}
