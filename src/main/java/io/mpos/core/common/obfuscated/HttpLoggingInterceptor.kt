/*
 * Works as an OkHttp interceptor that reads the level once per exchange; at NONE the request
 * passes through untouched. Otherwise it logs the request, proceeds down the chain, times that
 * call and logs the response. The request body is written into a separate buffer, and the response
 * body is read through peekBody, so the body the caller reads is left alone.
 */
package io.mpos.core.common.obfuscated

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Writes requests and responses to a [MessageLogger]: the request and status lines at
 * [Level.BASIC], the headers too at [Level.HEADERS], and the bodies too at [Level.BODY], cut to
 * the given sizes. Values of redacted headers are not written.
 */
class HttpLoggingInterceptor(
    private val logger: MessageLogger,
    private val maxRequestSize: Int,
    private val maxResponseSize: Int
) : Interceptor {

    fun interface MessageLogger {
        fun log(message: String)
    }

    /**
     * Comparisons use declaration order, so level >= HEADERS also holds for BODY.
     */
    enum class Level { NONE, BASIC, HEADERS, BODY }

    /**
     * Volatile, so a setLevel from another thread is seen by the next exchange.
     */
    @Volatile
    private var level = Level.NONE
    /**
     * Names are stored lowercase and looked up lowercase, so redaction ignores case.
     */
    private val redactedHeaders = mutableSetOf<String>()

    fun setLevel(level: Level) {
        this.level = level
    }

    fun redactHeader(name: String) {
        redactedHeaders.add(name.lowercase())
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Copied once, so one exchange is logged at a single level even if setLevel runs
        // meanwhile.
        val level = this.level
        val request = chain.request()
        if (level == Level.NONE) {
            return chain.proceed(request)
        }

        val requestBody = request.body
        // OkHttp gives -1 for an unknown length, which shows as "-1-byte body".
        logger.log("--> ${request.method} ${request.url}" + (requestBody?.let { " (${it.contentLength()}-byte body)" } ?: ""))
        if (level >= Level.HEADERS) {
            logHeaders(request.headers)
        }
        if (level == Level.BODY && requestBody != null) {
            val buffer = Buffer()
            // The whole body is written here; maxRequestSize limits only what is logged, not what
            // is read.
            requestBody.writeTo(buffer)
            logger.log(cut(buffer.readUtf8(), maxRequestSize))
        }
        logger.log("--> END ${request.method}")

        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            // Logged and rethrown, so the caller still sees the same exception.
            logger.log("<-- HTTP FAILED: $e")
            throw e
        }
        // The time covers the rest of the chain, network included.
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        logger.log("<-- ${response.code} ${response.message} ${response.request.url} (${tookMs}ms)")
        if (level >= Level.HEADERS) {
            logHeaders(response.headers)
        }
        if (level == Level.BODY && response.body != null) {
            // At most maxResponseSize bytes are peeked; unlike cut, nothing marks how much was
            // left out.
            logger.log(response.peekBody(maxResponseSize.toLong()).string())
        }
        logger.log("<-- END HTTP")
        return response
    }

    private fun logHeaders(headers: Headers) {
        for (i in 0 until headers.size) {
            val name = headers.name(i)
            val value = if (name.lowercase() in redactedHeaders) "<redacted>" else headers.value(i)
            logger.log("$name: $value")
        }
    }

    /**
     * A 1200-character text with max 1000 gives its first 1000 characters followed by "... (200
     * more characters)".
     */
    private fun cut(text: String, max: Int): String =
        if (text.length > max) text.substring(0, max) + "... (${text.length - max} more characters)" else text
}
