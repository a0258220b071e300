package com.briridor.common.net.security

import com.briridor.common.utility.Logger
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Builds an SSLContext from the Virtuoso key and trust managers and creates
 * sockets from it.
 *
 * This takes in an X509 client keystore (PKCS12) for use in SSL negotiations with
 * a client side certificate.
 *
 */
class VirtuosoSSLSocketFactory {

    private var mSSLContext: SSLContext? = null
    private var mClientKeyStore: KeyStore? = null
    private var mClientKeyStorePwd: String? = null
    private var mTrustedKeyStore: KeyStore? = null

    @Throws(IOException::class)
    constructor() {
        mSSLContext = createContext()
    }

    /**
     * @param truststore Represents the OSC certificates used to perform the server authentication
     */
    @Throws(IOException::class)
    constructor(truststore: KeyStore?) : this(null, null, truststore)

    /**
     * The Constructor for the outbound SSLSocketFactory with the possibility to
     * use the client keystore (PKCS12) and its certificate chain. This performs
     * the authentication of the filter with the origin server.
     *
     * @param keystore contains the client keys (PKCS12) and its certificate chain.
     * The keystore is needed for the client certificate validation.
     * @param keystorePassword Password associated with the clientKeystore
     * @param truststore Represents the OSC certificates used to perform the server authentication
     */
    @JvmOverloads
    @Throws(IOException::class)
    constructor(
        keystore: KeyStore?,
        keystorePassword: String?,
        truststore: KeyStore? = null
    ) {
        mClientKeyStore = keystore
        mClientKeyStorePwd = keystorePassword
        mTrustedKeyStore = truststore
        mSSLContext = createContext()
    }

    /**
     * @return the socket factory of the SSL context.
     */
    fun SSLSocketFactory(): SSLSocketFactory {
        return mSSLContext!!.getSocketFactory()
    }

    /**
     *
     * @return The initialized SSLContext
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun createContext(): SSLContext {
        try {
            val context = SSLContext.getInstance(mAlgorithm)
            context.init(
                VirtuosoKeyManagerFactory(
                    mClientKeyStore,
                    mClientKeyStorePwd
                ).getKeyManagers(),
                VirtuosoTrustManagerFactory(mTrustedKeyStore).getTrustManagers(),
                null
            )
            return context
        } catch (e: Exception) {
            Logger.d("This exception was caught and handled.  Throwing new IOException.", e)
            throw IOException(e.message)
        }

    }


    @Throws(IOException::class)
    fun connectSocket(
        sock: Socket?,
        host: String?,
        port: Int,
        localAddress: InetAddress?,
        aLocalPort: Int
    ): Socket {
        var localPort = aLocalPort
        val remoteAddress = InetSocketAddress(host, port)
        var socket = sock
        if (socket == null) {
            socket = createSocket()
        }
        val sslsock = socket as SSLSocket
        if (localAddress != null || localPort > 0) {
            if (localPort < 0) {
                localPort = 0
            }
            val isa = InetSocketAddress(localAddress, localPort)
            sslsock.bind(isa)
        }
        sslsock.connect(remoteAddress)
        return sslsock
    }

    @Throws(IOException::class)
    fun createSocket(): Socket {
        return mSSLContext!!.getSocketFactory().createSocket()
    }


    @get:Throws(IllegalArgumentException::class)
    val isSecure: Boolean
        get() = true


    @Throws(IOException::class)
    fun createSocket(socket: Socket?, host: String?, port: Int, autoClose: Boolean): Socket {
        val result = mSSLContext!!.getSocketFactory()
            .createSocket(socket, host, port, autoClose)
        return result
    }


    override fun equals(other: Any?): Boolean {
        return other != null && other.javaClass == VirtuosoSSLSocketFactory::class.java
    }


    override fun hashCode(): Int {
        return VirtuosoSSLSocketFactory::class.java.hashCode()
    }

    companion object {
        private const val mAlgorithm = "TLS"
    }
}
