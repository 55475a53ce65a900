/*
 * Qualifier that separates the event-dispatcher ExecutorService from other executor bindings.
 */
package io.mpos.shared.provider.di.module

import javax.inject.Qualifier

@Qualifier
annotation class EventDispatcherExecutor
