package io.mpos.platform.util

import io.mpos.core.common.obfuscated.TrustManagerProvider
import okhttp3.OkHttpClient

/**
 * An HTTP client whose TLS connections trust only the roots of the bundled trust store (see
 * [TrustManagerProvider]).
 */
fun createPinnedOkHttpClient(): OkHttpClient {
    val holder = TrustManagerProvider.createSslHolder()
    return OkHttpClient.Builder()
        .sslSocketFactory(holder.sslSocketFactory, holder.trustManager)
        .build()
}
