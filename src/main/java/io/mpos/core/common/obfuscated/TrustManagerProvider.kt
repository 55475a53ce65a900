package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.AssetsHandler

import java.security.KeyStore

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Creates the [SSLSocketFactory] (wrapped in [TlsSocketFactory]) and the paired
 * [X509TrustManager], both trusting only the roots from the bundled trust store asset.
 */
internal object TrustManagerProvider {

    fun createSslHolder(): SSLHolder {
        val trustManagerFactory = loadTrustManagerFactory()

        // The context is requested by protocol name. getInstance throws if the provider lacks it.
        val sslContext = SSLContext.getInstance("TLSv1.2")
        // Null key managers mean no client certificate is offered. Null randomness selects the
        // default source.
        sslContext.init(null, trustManagerFactory.trustManagers, null)

        val sslSocketFactory = TlsSocketFactory(sslContext.socketFactory)
        // An "X509" factory yields a single X509TrustManager, so the first entry is the one the
        // socket factory uses.
        val x509TrustManager = trustManagerFactory.trustManagers[0] as X509TrustManager

        return SSLHolder(sslSocketFactory, x509TrustManager)
    }

    private fun loadTrustManagerFactory(): TrustManagerFactory {
        val keyStore = KeyStore.getInstance("PKCS12")
        AssetsHandler.getInstance().resolveAndCheckAsset(TRUST_ANCHOR_ASSET_NAME).use { inputStream ->
            keyStore.load(inputStream, CharArray(0))
        }

        val trustManagerFactory = TrustManagerFactory.getInstance("X509")
        // Only the asset's roots are trusted. The platform's default trust store plays no part.
        trustManagerFactory.init(keyStore)
        return trustManagerFactory
    }

    private const val TRUST_ANCHOR_ASSET_NAME = "trust_root.p12"

    /**
     * Holder for the socket factory and the trust manager built from the same trust store.
     */
    data class SSLHolder(
        val sslSocketFactory: SSLSocketFactory,
        val trustManager: X509TrustManager,
    )
}
