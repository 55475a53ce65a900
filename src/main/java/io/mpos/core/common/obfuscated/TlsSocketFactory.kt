/*
 * Every socket from any of the six createSocket overloads goes through enableTls before it is
 * returned; the cipher suite lists come straight from the delegate.
 */
package io.mpos.core.common.obfuscated

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Hands out the sockets of the wrapped factory with TLS 1.2 as the only enabled protocol, the
 * version the SSL context is built for.
 */
internal class TlsSocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * The layered overload wraps the existing connection s; with autoClose true, closing the
     * returned TLS socket also closes s.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        enableTls(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(): Socket = enableTls(delegate.createSocket())

    override fun createSocket(host: String, port: Int): Socket = enableTls(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        enableTls(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = enableTls(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        enableTls(delegate.createSocket(address, port, localAddress, localPort))

    /**
     * A socket that is not an SSLSocket is returned as it is, with no protocol restriction.
     */
    private fun enableTls(socket: Socket): Socket {
        if (socket is SSLSocket) {
            // Replaces the enabled list rather than adding to it, so TLS 1.2 becomes the only
            // protocol offered, even if the delegate had enabled others.
            socket.enabledProtocols = arrayOf(TLS_VERSION)
        }
        return socket
    }

    private companion object {
        const val TLS_VERSION = "TLSv1.2"
    }
}
