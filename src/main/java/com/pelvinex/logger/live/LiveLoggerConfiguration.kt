/*
 * Declares the values a live logger is built from: threshold and batch settings, an HTTP endpoint,
 * client and optional auth header, and a coroutine scope.
 */
package com.pelvinex.logger.live

import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

interface LiveLoggerConfiguration {

    data class AuthorizationHeader(val name: String, val value: String)

    val threshold: Long
    val thresholdCheckIntervalMs: Long
    val batchSize: Int
    val authorizationHeader: AuthorizationHeader?
    val baseUrl: String
    val httpClient: OkHttpClient
    val coroutineScope: CoroutineScope
}
