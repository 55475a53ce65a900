package com.pelvinex.logger.live.impl

import com.pelvinex.logger.LogEvent
import com.pelvinex.logger.live.LiveLoggerConfiguration
import com.pelvinex.logger.live.LiveLogging
import com.pelvinex.logger.live.impl.storage.LogEventRepository
import kotlin.math.min
import kotlin.math.pow
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Internal implementation of Live Logging that consumes log events and uploads them in batches.
 */
internal class LiveLoggingImpl(
    override val configuration: LiveLoggerConfiguration,
    private val logEventRepository: LogEventRepository,
    private val eventUploader: EventUploader = OkHttpEventUploader(
        httpClient = configuration::httpClient,
        authorizationHeader = {
            configuration.authorizationHeader?.let { header -> header.name to header.value }
        },
        baseUrl = configuration::baseUrl
    )
) : LiveLogging, CoroutineScope by configuration.coroutineScope {
    companion object {
        private val RETRY_BACKOFF_BASE_MS = 10.seconds.inWholeMilliseconds
        private const val RETRY_BACKOFF_FACTOR = 2.0
        private val RETRY_BACKOFF_MAX_MS = 5.minutes.inWholeMilliseconds
    }

    private var consecutiveFailedUploadRequests: Int = 0
    private val logEventRepositoryLock = Mutex()

    init {
        launch {
            while (isActive) {
                delay(configuration.thresholdCheckIntervalMs)
                uploadIfNecessary()
            }
        }
    }

    /**
     * Check if the repository event count has passed the configured threshold and upload events if over.
     */
    private suspend fun uploadIfNecessary() {
        // Errors are swallowed so the periodic loop in init keeps running.
        try {
            val eventCount = logEventRepository.eventCount()
            if (eventCount <= configuration.threshold) return
            logEventRepositoryLock.withLock {
                // Count again under the lock: a flush may have drained the repository since the
                // unlocked check.
                if (logEventRepository.eventCount() > configuration.threshold) tryUploadEventBatch(configuration.batchSize)
            }
        } catch (_: Exception) { }
    }

    /**
     * Tries to upload a batch of [batchSize] events to the server.
     *
     * If upload is successful, the events are removed from storage.
     * If upload is unsuccessful, it will apply an exponential backoff delay.
     */
    private suspend fun tryUploadEventBatch(batchSize: Int): Result<Unit> = runCatching {
        // Peek, not remove: events leave storage only after a successful upload, so a failed batch
        // is retried.
        val eventBatch = logEventRepository.peekEventBatch(batchSize)

        val uploadResult = eventUploader.uploadEvents(eventBatch)
        if (uploadResult.isSuccess) {
            consecutiveFailedUploadRequests = 0
            logEventRepository.removeEventBatch(eventBatch.size)
        } else {
            // Failures so far set the delay before the counter increments: 0 gives 10 s, 1 gives
            // 20 s, 2 gives 40 s, capped at 5 minutes from the sixth consecutive failure (320 s >
            // 300 s).
            val backOffLength = min((RETRY_BACKOFF_FACTOR.pow(consecutiveFailedUploadRequests++) * RETRY_BACKOFF_BASE_MS).toLong(), RETRY_BACKOFF_MAX_MS)
            // This runs under the repository lock, so a flush waits out the backoff.
            delay(backOffLength)
        }
    }

    /**
     * Uploads all stored events in batches, removing each batch once it is uploaded.
     * Stops at the first failed upload.
     */
    private suspend fun doFlush() {
        logEventRepositoryLock.withLock {
            // Snapshot the count so events enqueued during the flush cannot keep the loop going.
            val numberOfEventsToSend = logEventRepository.eventCount()
            var numberOfEventsSent = 0

            while (numberOfEventsSent < numberOfEventsToSend) {
                val eventBatch = logEventRepository.peekEventBatch(min(numberOfEventsToSend - numberOfEventsSent, configuration.batchSize))
                val result = eventUploader.uploadEvents(eventBatch)
                // Unsent events stay stored for the periodic threshold check.
                if (result.isFailure) return@withLock
                logEventRepository.removeEventBatch(eventBatch.size)
                numberOfEventsSent += eventBatch.size
            }
        }
    }

    override fun flush() {
        try {
            // Returns at once; the upload runs later in the configured scope.
            launch { doFlush() }
        } catch (_: Exception) { }
    }

    override fun consume(event: LogEvent) {
        logEventRepository.enqueueEvent(event)
    }
}
