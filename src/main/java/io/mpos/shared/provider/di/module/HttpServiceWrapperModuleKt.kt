/*
 * Holds the timeout and cache-size constants used by createHttpClient and two logging interceptor
 * factories. Both factories cap logged request bodies at 32 KiB and response bodies at 128 KiB.
 * The debug variant logs full bodies with the Authorization header redacted and a prefix on each
 * line. The release variant logs only basic lines.
 */
@file:JvmName("HttpServiceWrapperModuleKt")

package io.mpos.shared.provider.di.module

import io.mpos.core.common.obfuscated.HttpLoggingInterceptor
import io.mpos.logger.logInfo

internal const val CONNECT_TIMEOUT: Long = 10

internal const val READ_WRITE_TIMEOUT: Long = 30

internal const val MAX_CACHE_SIZE: Long = 1024 * 1024

private const val TAG = "OkHttpWrapper"

/**
 * 32 * 1024 = 32,768 bytes.
 */
private const val MAX_LOGGED_REQUEST_SIZE = 32 * 1024

/**
 * 128 * 1024 = 131,072 bytes.
 */
private const val MAX_LOGGED_RESPONSE_SIZE = 128 * 1024

internal fun createDebugHttpLoggerInterceptor(): HttpLoggingInterceptor {
    val requestResponseFilter = HttpLoggingInterceptor.MessageLogger { message ->
        logInfo(TAG, "DebugHttpLoggerInterceptor: $message")
    }
    return HttpLoggingInterceptor(requestResponseFilter, MAX_LOGGED_REQUEST_SIZE, MAX_LOGGED_RESPONSE_SIZE).apply {
        // BODY level logs headers and bodies, so the redaction below keeps the JWT value out of
        // the log.
        setLevel(HttpLoggingInterceptor.Level.BODY)
        redactHeader("Authorization")
    }
}

internal fun createReleaseHttpLoggerInterceptor(): HttpLoggingInterceptor {
    val requestResponseFilter = HttpLoggingInterceptor.MessageLogger { message ->
        logInfo(TAG, message)
    }
    return HttpLoggingInterceptor(requestResponseFilter, MAX_LOGGED_REQUEST_SIZE, MAX_LOGGED_RESPONSE_SIZE).apply {
        setLevel(HttpLoggingInterceptor.Level.BASIC)
    }
}
