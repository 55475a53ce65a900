/*
 * Shared coroutine dispatchers and scopes. Feature work runs on a single thread, so its coroutines
 * never run in parallel. Gateway calls to partners use a cached pool that adds threads on demand
 * and reuses idle ones.
 */
package io.mpos

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Dispatcher for features/sdk-components
 */
internal val featureDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

/**
 * Dispatcher for all gateways to communicate with partners
 */
internal val gatewayDispatcher: CoroutineDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()

//================ Scopes

internal val featureScope: CoroutineScope = CoroutineScope(featureDispatcher)

internal val gatewayScope: CoroutineScope = CoroutineScope(gatewayDispatcher)
