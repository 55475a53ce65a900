/*
 * Builds one process-wide logging pipeline when the object is first used: init adds a stage that
 * attaches collected metadata to each event, starting with the SDK version. setupLiveLogger later
 * adds the merchant id and appends a live-logging consumer that sends events to a server, gated by
 * a feature toggle, and only its first call has any effect. The top-level liveLogger functions
 * return named loggers that all feed this same pipeline, and flushLogsToServer pushes out buffered
 * events once setup has run.
 */
package io.mpos.logger.live

import com.pelvinex.logger.EventConsumer
import com.pelvinex.logger.EventConsumerLogger
import com.pelvinex.logger.ExtendableLogEventProcessingPipeline
import com.pelvinex.logger.butBeforeThat
import com.pelvinex.logger.filter
import com.pelvinex.logger.live.LiveLoggerConfiguration
import com.pelvinex.logger.live.LiveLogging
import com.pelvinex.logger.live.LiveLoggingFactory
import com.pelvinex.logger.live.SimpleLiveLoggingConfig
import com.pelvinex.logger.metadata.MetadataCollector
import com.pelvinex.logger.toLogger
import com.pelvinex.logger.use

import io.mpos.BuildInformation
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.featuretoggles.SdkFeatureToggle
import io.mpos.network.jwt.JwtTokenRepository

import kotlinx.coroutines.runBlocking

import okhttp3.OkHttpClient

import kotlin.reflect.KClass

/**
 * Events sent to [liveLoggingPipeline] pass through [metadataCollector], which attaches the collected metadata.
 * The pipeline can be extended with additional consumers such as a [LiveLogging] extension via [setupLiveLogger].
 */
public object MposLoggerUtils {
    public val liveLoggingPipeline: ExtendableLogEventProcessingPipeline = ExtendableLogEventProcessingPipeline()

    private val metadataCollector: MetadataCollector = MetadataCollector(emptyMap())

    internal var liveLogging: LiveLogging? = null

    init {
        // The stage is added inside runBlocking so it is already in place when init returns and
        // before any logger can emit.
        runBlocking {
            liveLoggingPipeline.extend { eventBuffer -> metadataCollector.attach(eventBuffer) }
        }

        metadataCollector.collect { it["sdkVersion"] = BuildInformation.VERSION_NUMBER }
    }

    @Volatile
    private var isLiveLoggerSetUp: Boolean = false

    public fun getMetadataCollector(): MetadataCollector {
        return metadataCollector
    }

    /**
     * Adds a consumer if condition applies
     * @param isEnabled lambda invoked before the consumer processes the event. If return value is true the consumer is applied. Default: always true
     */
    private fun addLoggerExtension(extension: EventConsumer, isEnabled: () -> Boolean = { true }) {
        runBlocking {
            // The filter is chained after use, so it sits in front of the consumer and events are
            // dropped whenever isEnabled returns false.
            liveLoggingPipeline.extend { buffer ->
                buffer
                    .butBeforeThat { use(extension) }
                    .butBeforeThat { filter { isEnabled() } }
            }
        }
    }

    public fun setupLiveLogger(
        featureToggleManager: FeatureToggleManager,
        thresholdCheckIntervalMs: () -> Long,
        threshold: () -> Long,
        batchSize: () -> Int,
        tokenRepository: () -> JwtTokenRepository,
        merchantId: () -> String,
        baseUrl: () -> String,
        httpClient: () -> OkHttpClient
    ) {
        // Double-checked flag: the volatile read lets repeat calls skip the lock, and the second
        // check inside it stops two racing callers from each adding a consumer.
        if (isLiveLoggerSetUp) {
            return
        }

        synchronized(this) {
            if (isLiveLoggerSetUp) {
                return
            }
            metadataCollector.collect {
                it["merchantId"] = merchantId()
            }
            liveLogging = LiveLoggingFactory.create().createLiveLogging(
                SimpleLiveLoggingConfig(
                    thresholdCheckIntervalMs,
                    threshold,
                    batchSize,
                    {
                        // The token is looked up each time the header lambda runs; if the merchant
                        // has no token, no header is sent.
                        tokenRepository().getToken(merchantId())?.let {
                            LiveLoggerConfiguration.AuthorizationHeader("Authorization", "Bearer ${it.token}")
                        }
                    },
                    baseUrl,
                    httpClient
                )
            ).also {
                addLoggerExtension(it) {
                    featureToggleManager.isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_LIVE_LOGGER)
                }
            }
            // The flag is set only after the consumer is added, so a caller that sees true also
            // sees liveLogging assigned.
            isLiveLoggerSetUp = true
        }
    }

    public fun flushLogsToServer() {
        runBlocking {
            // Before setup liveLogging is null and this does nothing; otherwise the caller blocks
            // until the flush finishes.
            liveLogging?.flush()
        }
    }
}

/**
 * Retrieve an [EventConsumerLogger] for the receiver's class, with Loggy's default logging pipeline. Similar to using Kotlin's top level function
 * like "getLogger()"
 */
fun Any.liveLogger(): EventConsumerLogger = liveLogger(this::class)

fun liveLogger(name: String): EventConsumerLogger = MposLoggerUtils.liveLoggingPipeline.toLogger(name)

/**
 * Classes without a qualified name, such as anonymous or local ones, fail here with an exception.
 */
fun liveLogger(kClass: KClass<*>): EventConsumerLogger = MposLoggerUtils.liveLoggingPipeline.toLogger(
        kClass.qualifiedName ?: error("$kClass does not have a qualified name"),
)
