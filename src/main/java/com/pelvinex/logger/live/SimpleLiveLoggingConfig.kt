/*
 * Adapts a set of supplier lambdas to the configuration interface, so each property is recomputed
 * on every read rather than fixed at construction. A supplier that reads mutable state therefore
 * lets a value change after the config object is built.
 */
package com.pelvinex.logger.live

import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher

import okhttp3.OkHttpClient

class SimpleLiveLoggingConfig(
    private val _thresholdCheckIntervalMs: () -> Long,
    private val _threshold: () -> Long,
    private val _batchSize: () -> Int,
    private val _authorizationHeader: () -> LiveLoggerConfiguration.AuthorizationHeader?,
    private val _baseUrl: () -> String,
    private val _httpClient: () -> OkHttpClient,
    // By default each call builds a fresh scope backed by its own single-thread executor
    private val _coroutineScope: () -> CoroutineScope = {
        CoroutineScope(
            Job()
                    +
                    Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        )
    }
) : LiveLoggerConfiguration {

    // These are getters, not stored values, so a new result from a supplier shows up on the next
    // read.
    override val thresholdCheckIntervalMs: Long get() = _thresholdCheckIntervalMs()
    override val threshold: Long get() = _threshold()
    override val batchSize: Int get() = _batchSize()
    override val authorizationHeader: LiveLoggerConfiguration.AuthorizationHeader? get() = _authorizationHeader()
    override val baseUrl: String get() = _baseUrl()
    override val httpClient: OkHttpClient get() = _httpClient()
    // Each read calls the supplier, so with the default one every access creates a new scope with
    // its own single-thread executor. Read it once and keep the result if a single scope is
    // wanted.
    override val coroutineScope: CoroutineScope get() = _coroutineScope()
}
