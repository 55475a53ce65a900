/*
 * Shared coroutine scopes: featureScope is backed by one thread, and gatewayScope by a cached pool
 * that adds threads on demand and reuses idle ones.
 */
package io.mpos

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * With a single thread, coroutines launched in featureScope never run in parallel with each other.
 */
val featureDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
val gatewayDispatcher: CoroutineDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()
val featureScope = CoroutineScope(featureDispatcher)
val gatewayScope = CoroutineScope(gatewayDispatcher)
