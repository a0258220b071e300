/*
 * Wraps another SSLSocketFactory so that every socket it creates has its enabled TLS protocol
 * versions set, while cipher suite queries are answered straight from the delegate. Each
 * createSocket overload forwards its arguments unchanged to the matching delegate method, then
 * passes the result through enableTLSOnSocket.
 */
package com.briridor.common.net.security

import android.os.Build
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

internal class VirtuosoTls2SocketFactory(val delegate: SSLSocketFactory) : SSLSocketFactory() {

    companion object {
        private const val TLS_v1 = "TLSv1"
        private const val TLS_v1_1 = "TLSv1.1"
        private const val TLS_v1_2 = "TLSv1.2"

        private val LEGACY_PROTOCOLS: Array<String> = arrayOf(TLS_v1)
        private val MODERN_PROTOCOLS: Array<String> = arrayOf(TLS_v1_1, TLS_v1_2)
    }

    @Throws(IOException::class)
    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return enableTLSOnSocket(delegate.createSocket(socket, host, port, autoClose))
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket {
        return enableTLSOnSocket(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return enableTLSOnSocket(delegate.createSocket(host, port, localHost, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        return enableTLSOnSocket(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(
        address: InetAddress,
        port: Int, localAddress: InetAddress, localPort: Int
    ): Socket {
        return enableTLSOnSocket(delegate.createSocket(address, port, localAddress, localPort))
    }

    /**
     * Sockets that are not SSLSocket instances are returned untouched; for an SSLSocket the
     * enabled protocol list is replaced as a whole, not merged with what was enabled before.
     */
    private fun enableTLSOnSocket(s: Socket): Socket {
        if (s is SSLSocket) {
            // On SDK 21 with supported protocols TLSv1, TLSv1.1 and TLSv1.2, the socket gets
            // TLSv1.1 and TLSv1.2 enabled; on SDK 15, or when neither newer version is supported,
            // only TLSv1 is enabled.
            if(Build.VERSION.SDK_INT >= 16 && supportsNonLegacyTLS(s)){
                (s as SSLSocket).enabledProtocols = MODERN_PROTOCOLS
            }else {
                (s as SSLSocket).enabledProtocols = LEGACY_PROTOCOLS
            }
        }
        return s
    }

    private fun supportsNonLegacyTLS(sslSocket: SSLSocket):Boolean {
        val supportedProtocols: Array<String> = sslSocket.supportedProtocols
        for(str:String in supportedProtocols){
            // Returns at the first match, so support for either one of the two newer versions is
            // enough.
            if(str == TLS_v1_1 || str == TLS_v1_2) return true
        }
        return false
    }
}
