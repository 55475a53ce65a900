package io.mpos.shared.provider.di.module

import javax.inject.Qualifier

/**
 * Qualifier for the SDK event consumer bindings.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
internal annotation class SdkEventConsumer
