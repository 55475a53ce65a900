/*
 * Builds the networking stack for the backend. The backend API switches between the injected real
 * API and a new mock. The HTTP client is derived from the authenticated client, with extra
 * interceptors placed first and two logging interceptors appended. That client is wrapped in a
 * service context. If the TLS or keystore setup fails, a pinning-failure wrapper is returned
 * instead. The companion builds a standalone client that has a disk cache, fixed timeouts, TLS 1.2
 * only and a custom SSL socket factory.
 */
package io.mpos.shared.provider.di.module

import com.pelvinex.auth.AuthJwtBoundary
import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.core.common.obfuscated.BackendServiceContext
import io.mpos.core.common.obfuscated.HttpLoggingInterceptor
import io.mpos.core.common.obfuscated.MockBackendApi
import io.mpos.core.common.obfuscated.OkHttpServiceWrapper
import io.mpos.core.common.obfuscated.SydatraBackendApi
import io.mpos.core.common.obfuscated.PinningFailureHttpServiceWrapper
import io.mpos.core.common.obfuscated.ProfilingInterceptor
import io.mpos.core.common.obfuscated.SwitchingBackendApi
import io.mpos.core.common.obfuscated.TlsContextFactory
import io.mpos.logger.logError
import io.mpos.logger.logInfo
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.processors.sydatra.services.response.backendObjectMapper
import io.mpos.shared.provider.di.ProviderScope
import java.io.File
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmSuppressWildcards
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

@Module
internal open class HttpServiceWrapperModule {
    @ProviderScope
    @Provides
    internal fun provideBackendApi(sydatraBackendApi: SydatraBackendApi): SdkBackendApi =
        SwitchingBackendApi(
            realBackendApi = sydatraBackendApi,
            mockBackendApi = MockBackendApi(),
        )

    @ProviderScope
    @Provides
    open fun interceptors(): List<Interceptor> = emptyList()

    @ProviderScope
    @Provides
    @JvmSuppressWildcards
    fun provideOkHttpClient(
        interceptors: List<Interceptor>,
        authJwtBoundary: AuthJwtBoundary,
    ): OkHttpClient {
        val authenticatedOkHttpClient = authJwtBoundary.authenticatedOkHttpClient
        // The interceptors are copied before the builder's list is cleared, so they can be added
        // back afterwards.
        val authenticatedInterceptors = authenticatedOkHttpClient.interceptors.toList()

        val builder = authenticatedOkHttpClient
            .newBuilder()
            .also { builder ->
                interceptors.takeIf { it.isNotEmpty() }?.run {
                    builder.interceptors().clear()
                    forEach { builder.addInterceptor(it) }
                    // Re-add the authenticated client's interceptors after the given ones
                    authenticatedInterceptors.forEach { builder.addInterceptor(it) }
                }
                // Both loggers are appended last in every case, so they see the request after all
                // other application interceptors have changed it.
                builder.addInterceptor(createDebugHttpLoggerInterceptor())
                builder.addInterceptor(createReleaseHttpLoggerInterceptor())
            }

        return builder.build()
    }

    @ProviderScope
    @Provides
    open fun httpServiceWrapper(
        sdkBuildType: SdkBuildType,
        okHttpClient: OkHttpClient,
    ): BackendServiceContext =
        runCatching {
            OkHttpServiceWrapper(
                client = okHttpClient,
                objectMapper = backendObjectMapper,
            )
        }.getOrElse { exception ->
            if (
                exception !is KeyStoreException &&
                exception !is CertificateException &&
                exception !is IOException &&
                exception !is KeyManagementException &&
                exception !is NoSuchAlgorithmException
            ) {
                throw exception
            }

            logError(
                TAG,
                "SSL pinning failed: ${exception.message}",
                exception,
            )
            // The graph still builds, but the returned context carries the caught exception
            // instead of a working client.
            PinningFailureHttpServiceWrapper(exception)
        }

    companion object {
        /**
         * Builds a client that is not tied to the graph. It has a 1 MiB cache in the JVM temp
         * directory, a network-level profiling interceptor, a 10 s connect timeout and 30 s read
         * and write timeouts. The call timeout is 30 * 2 + 10 = 70 s, which covers one connect,
         * one read and one write.
         */
        fun createHttpClient(
            interceptors: List<Interceptor>,
            profiler: Profiler,
        ): OkHttpClient {
            val builder = OkHttpClient
                .Builder()
                .cache(Cache(File(System.getProperty("java.io.tmpdir"), "cacheDir"), MAX_CACHE_SIZE))
                .addNetworkInterceptor(ProfilingInterceptor(profiler))
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .callTimeout(READ_WRITE_TIMEOUT * 2 + CONNECT_TIMEOUT, TimeUnit.SECONDS)
                // Process chain of interceptors
                .apply {
                    // The given interceptors go into the application list in their given order.
                    // This list is separate from the network-level profiling interceptor.
                    interceptors.forEach { interceptor -> addInterceptor(interceptor) }
                }
                // Custom connection specs
                .connectionSpecs(
                    listOf(
                        ConnectionSpec
                            .Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .build(),
                    ),
                ).apply {
                    // The socket factory and trust manager come from the same holder, so the pair
                    // passed to OkHttp matches.
                    val loaderResult = TlsContextFactory.buildSslHolder()
                    sslSocketFactory(
                        loaderResult.sslSocketFactory,
                        loaderResult.trustManager,
                    )
                }

            return builder.build()
        }
    }
}

private const val CONNECT_TIMEOUT: Long = 10L
private const val READ_WRITE_TIMEOUT: Long = 30L
/**
 * The cache is 1 * 1024 * 1024 = 1,048,576 bytes.
 */
private const val MAX_CACHE_SIZE = 1L * 1024L * 1024L
private const val TAG = "OkHttpWrapper"

/**
 * Body logging is capped at 32 * 1024 = 32,768 bytes for requests and 4 * 32,768 = 131,072 bytes
 * for responses.
 */
private const val MAX_LOGGED_REQUEST_SIZE: Int = 32 * 1024
private const val MAX_LOGGED_RESPONSE_SIZE = 4 * MAX_LOGGED_REQUEST_SIZE

/**
 * Logs headers and bodies up to those caps. Each line carries a prefix so it can be told apart
 * from the release logger's lines.
 */
private fun createDebugHttpLoggerInterceptor(): HttpLoggingInterceptor =
    HttpLoggingInterceptor(
        object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                logInfo(
                    tag = TAG,
                    message = "DebugHttpLoggerInterceptor: $message",
                )
            }
        },
        maxBodyLogRequestSizeBytes = MAX_LOGGED_REQUEST_SIZE,
        maxBodyLogResponseSizeBytes = MAX_LOGGED_RESPONSE_SIZE,
    ).apply {
        level = HttpLoggingInterceptor.Level.BODY
        // Keep the Authorization header out of the logs
        redactHeader("Authorization")
    }

/**
 * Logs only request and response summary lines, with no prefix. Both loggers are always installed,
 * so each call appears once from each of them.
 */
private fun createReleaseHttpLoggerInterceptor(): HttpLoggingInterceptor =
    HttpLoggingInterceptor(
        object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                logInfo(
                    tag = TAG,
                    message = message,
                )
            }
        },
        maxBodyLogRequestSizeBytes = MAX_LOGGED_REQUEST_SIZE,
        maxBodyLogResponseSizeBytes = MAX_LOGGED_RESPONSE_SIZE,
    ).apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }
