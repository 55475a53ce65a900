/*
 * Builds the networking layer that the backend API rests on. provideOkHttpClient appends the JWT,
 * debug and release logging interceptors to the overridable interceptors() list and passes the
 * result to createHttpClient. That method sets up the cache, timeouts, TLS specs and trust
 * material. httpServiceWrapper gets the client through a Provider, so errors raised while the
 * client is built surface inside its try. provideBackendApi pairs the HTTP-backed API with a
 * MockBackendApi in a ModeRoutingBackendApi, which chooses between them.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.core.common.obfuscated.HttpSdkBackendApi
import io.mpos.core.common.obfuscated.ModeRoutingBackendApi
import io.mpos.core.common.obfuscated.MockBackendApi
import io.mpos.core.common.obfuscated.OkHttpServiceWrapper
import io.mpos.core.common.obfuscated.ProfilingInterceptor
import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.core.common.obfuscated.SslFailureHttpClient
import io.mpos.core.common.obfuscated.TrustManagerProvider
import io.mpos.logger.logError
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.processors.sydatra.services.response.backendObjectMapper
import java.io.File
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Provider
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

@Module(includes = [JwtAuthenticationInterceptorModule::class])
open class HttpServiceWrapperModule {

    /**
     * A single MockBackendApi is created here and lives alongside the HTTP API for the life of the
     * singleton.
     */
    @Singleton
    @Provides
    internal fun provideBackendApi(sydatraBackendApi: HttpSdkBackendApi): SdkBackendApi =
        ModeRoutingBackendApi(sydatraBackendApi, MockBackendApi())

    /**
     * Empty by default. Subclasses can override it to add interceptors, which run before the JWT
     * and logging interceptors.
     */
    @Singleton
    @Provides
    open fun interceptors(): List<Interceptor> = emptyList()

    /**
     * Application interceptors run in list order: the supplied ones, then JWT, then the debug
     * logger, then the release logger. Both loggers therefore see each request after the JWT
     * interceptor has run. Both are always added; neither is chosen by build type.
     */
    @Singleton
    @Provides
    @JvmSuppressWildcards
    fun provideOkHttpClient(
        interceptors: List<Interceptor>,
        profiler: Profiler,
        @Named("JwtAuthenticationInterceptor") jwtAuthenticationInterceptor: Interceptor,
        assetsHandler: AssetsHandler
    ): OkHttpClient =
        createHttpClient(
            interceptors.plus(jwtAuthenticationInterceptor).plus(
                createDebugHttpLoggerInterceptor()
            ).plus(
                createReleaseHttpLoggerInterceptor()
            ), profiler
        )

    @Singleton
    @Provides
    open fun httpServiceWrapper(
        sdkBuildType: SdkBuildType,
        okHttpClient: Provider<OkHttpClient>
    ): ServiceWrapper {
        // The client, whose trust store is loaded as it is built, is taken inside the try. Only
        // these five SSL and keystore exceptions are turned into an SslFailureHttpClient so the
        // graph still builds. Any other throwable is rethrown.
        return try {
            // Calling get() here, rather than injecting the client directly, is what makes an
            // exception from createHttpClient catchable in this method.
            OkHttpServiceWrapper(okHttpClient.get(), backendObjectMapper)
        } catch (e: Throwable) {
            when (e) {
                is KeyStoreException, is CertificateException, is IOException,
                is KeyManagementException, is NoSuchAlgorithmException -> {
                    logError("OkHttpWrapper", "SSL pinning failed: ${e.message}", e)
                    // The cast holds because each of the five matched types is an Exception
                    // subclass.
                    SslFailureHttpClient(e as Exception)
                }
                else -> throw e
            }
        }
    }

    companion object {
        fun createHttpClient(
            interceptors: List<Interceptor>,
            profiler: Profiler
        ): OkHttpClient {
            // The cache lives in the JVM temp directory under "cacheDir", capped at MAX_CACHE_SIZE
            // (1,048,576 bytes). The profiler is added as a network interceptor, so it sees only
            // requests that reach the network. The call timeout is 30 * 2 + 10 = 70 seconds,
            // covering the connect, read and write budgets together.
            val clientBuilder = OkHttpClient.Builder()
                .cache(Cache(File(System.getProperty("java.io.tmpdir"), "cacheDir"), MAX_CACHE_SIZE))
                .addNetworkInterceptor(ProfilingInterceptor(profiler))
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .callTimeout((READ_WRITE_TIMEOUT * 2) + CONNECT_TIMEOUT, TimeUnit.SECONDS)

            interceptors.forEach { clientBuilder.addInterceptor(it) }

            // Allows only TLS 1.2, using the MODERN_TLS cipher suites. CLEARTEXT also permits
            // plain http URLs.
            clientBuilder.connectionSpecs(
                listOf(
                    ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build(),
                    ConnectionSpec.CLEARTEXT
                )
            )

            // Any exception from building the SSL holder propagates out of createHttpClient and is
            // handled by httpServiceWrapper.
            val holder = TrustManagerProvider.createSslHolder()
            clientBuilder.sslSocketFactory(holder.sslSocketFactory, holder.trustManager)

            return clientBuilder.build()
        }
    }
}
