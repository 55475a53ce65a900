/*
 * Uploads a batch of log events in one POST and reports the outcome as a Result instead of
 * throwing. The client, the optional header and the base URL are read through their lambdas on
 * each upload, so a change to any of them applies to the next batch.
 */
package com.pelvinex.logger.live.impl

import com.pelvinex.logger.LogEvent
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Posts the events as one JSON [LogEventSubmissionRequest] to the logs endpoint below [baseUrl].
 * A response outside 2xx counts as a failed upload.
 */
internal class OkHttpEventUploader(
    private val httpClient: () -> OkHttpClient,
    private val authorizationHeader: () -> Pair<String, String>?,
    private val baseUrl: () -> String,
) : EventUploader {

    override suspend fun uploadEvents(events: List<LogEvent>): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // addPathSegments appends below any path the base URL already has; toHttpUrl throws
            // IllegalArgumentException for a malformed URL, which runCatching turns into a failed
            // Result.
            val url = baseUrl().toHttpUrl().newBuilder().addPathSegments(LOG_EVENTS_PATH).build()
            val body = json.encodeToString(events.toLogEventSubmissionRequest())
            val request = Request.Builder()
                .url(url)
                .post(body.toRequestBody(JSON_MEDIA_TYPE))
                .apply { authorizationHeader()?.let { (name, value) -> header(name, value) } }
                .build()
            // use closes the response on success and when the IOException is thrown; any status
            // outside 200..299 is a failure.
            httpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Log upload failed with HTTP ${response.code}")
            }
        }
    }

    private companion object {
        const val LOG_EVENTS_PATH = "logs/events"
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        val json = Json { encodeDefaults = true }
    }
}
