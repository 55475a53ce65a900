/*
 * Keeps one process-wide log-event pipeline that every live logger writes into, with the metadata
 * collector attached as its first extension and the SDK version recorded at startup.
 * setupLiveLogger builds the uploader once from the supplied settings and adds it to the same
 * pipeline, along with the merchant ID as metadata. Until setup has run, liveLogging stays null,
 * so both flush calls do nothing.
 */
package io.mpos.logger.live

import com.pelvinex.auth.AuthJwtBoundary
import com.pelvinex.auth.TokenResult
import com.pelvinex.logger.EventConsumer
import com.pelvinex.logger.ExtendableLogEventProcessingPipeline
import com.pelvinex.logger.butBeforeThat
import com.pelvinex.logger.filter
import com.pelvinex.logger.live.LiveLoggerConfiguration
import com.pelvinex.logger.live.LiveLogging
import com.pelvinex.logger.live.LiveLoggingFactory
import com.pelvinex.logger.live.SimpleLiveLoggingConfig
import com.pelvinex.logger.metadata.MetadataCollector
import com.pelvinex.logger.use
import io.mpos.BuildInformation
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient

object MposLoggerUtils {
    /**
     * Shared by every logger created through the liveLogger helpers, so events logged before setup
     * still pass through the metadata collector.
     */
    val liveLoggingPipeline = ExtendableLogEventProcessingPipeline()
    private var liveLogging: LiveLogging? = null

    val metadataCollector = MetadataCollector(mapOf())

    /**
     * Volatile so that the unlocked check at the top of setupLiveLogger sees the flag once another
     * thread has set it inside the lock.
     */
    @Volatile
    private var isLiveLoggerSetUp = false

    init {
        // The object's initializer finishes before any other code can use liveLoggingPipeline, so
        // the collector is attached before the first logger is built.
        runBlocking {
            liveLoggingPipeline.extend { metadataCollector.attach(it) }
        }

        metadataCollector.collect {
            it[SDKMetadataKeys.SDK_VERSION] = BuildInformation.VERSION_NUMBER
        }
    }

    /**
     * isEnabled is handed to filter as a lambda, so its answer is not fixed when the extension is
     * registered; the default lets everything through.
     */
    private fun addLoggerExtension(extension: EventConsumer, isEnabled: () -> Boolean = { true }) {
        runBlocking {
            liveLoggingPipeline.extend { events ->
                events.butBeforeThat { use(extension) }
                    .butBeforeThat { filter { isEnabled() } }
            }
        }
    }

    fun setupLiveLogger(
        thresholdCheckIntervalMs: () -> Long,
        threshold: () -> Long,
        batchSize: () -> Int,
        authJwtBoundary: AuthJwtBoundary,
        baseUrl: () -> String,
        httpClient: () -> OkHttpClient
    ) {
        // Double-checked locking: only the first call does any work, and later calls are ignored
        // even if they pass different arguments.
        if (isLiveLoggerSetUp) return
        synchronized(this) {
            if (!isLiveLoggerSetUp) {
                metadataCollector.collect { it[SDKMetadataKeys.MERCHANT_ID] = authJwtBoundary.getCurrentMerchantId() }

                // The token is fetched for each upload, so an expired token or a failed fetch is
                // replaced on the next one; only an upload whose fetch fails goes without an
                // Authorization header.
                val authHeader = {
                    val jwtResult = runBlocking { authJwtBoundary.jwtToken() }
                    if (jwtResult is TokenResult.Success) {
                        LiveLoggerConfiguration.AuthorizationHeader("Authorization", "Bearer ${jwtResult.value}")
                    } else {
                        null
                    }
                }

                // Settings are passed as functions rather than values, so the live logger can read
                // them later instead of copying them now.
                val liveLogger = LiveLoggingFactory.create().createLiveLogging(
                    SimpleLiveLoggingConfig(
                        thresholdCheckIntervalMs,
                        threshold,
                        batchSize,
                        authHeader,
                        baseUrl,
                        httpClient
                    )
                )
                this.liveLogging = liveLogger
                addLoggerExtension(liveLogger)
                // Set last, after liveLogging is assigned and the extension is added, so a thread
                // that passes the unlocked check finds everything in place.
                isLiveLoggerSetUp = true
            }
        }
    }

    fun flushLogsToServer() {
        liveLogging?.flush()
    }

    /**
     * Unlike flushLogsToServer, this suspends the caller until doFlush returns.
     */
    suspend fun flushLogsToServerSync() {
        liveLogging?.doFlush()
    }
}
