/*
 * Wraps another SSLSocketFactory and passes the socket from every createSocket overload through
 * enableTls12, which limits SSL sockets to TLS 1.2. Cipher suites come straight from the delegate.
 */
package com.dravodex.sdk.core

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Hands out the delegate's sockets with TLS 1.2 as their enabled protocol.
 */
internal class TlsSocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {
    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * An unconnected socket is limited before it connects, so its later handshake also offers only
     * TLS 1.2.
     */
    override fun createSocket(): Socket = enableTls12(delegate.createSocket())

    /**
     * Layers TLS over an existing socket, such as a tunnel through a proxy, and applies the same
     * limit.
     */
    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        enableTls12(delegate.createSocket(socket, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket = enableTls12(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        enableTls12(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = enableTls12(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        enableTls12(delegate.createSocket(address, port, localAddress, localPort))

    private fun enableTls12(socket: Socket): Socket {
        // Any socket that is not an SSLSocket is returned unchanged.
        if (socket is SSLSocket) {
            // Replaces the whole enabled list, so all other versions, 1.3 included, are turned
            // off. A socket that does not support TLSv1.2 throws IllegalArgumentException here.
            socket.enabledProtocols = arrayOf("TLSv1.2")
        }
        return socket
    }
}
