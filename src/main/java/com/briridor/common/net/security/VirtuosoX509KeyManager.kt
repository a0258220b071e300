package com.briridor.common.net.security

import java.net.Socket
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import javax.net.ssl.X509KeyManager

/**
 * This X509KeyManager forwards all calls to the default KeyManager.
 *
 *
 * Note that this class is only ever used as a KeyManager
 *
 */
internal class VirtuosoX509KeyManager(private val mDefaultManager: X509KeyManager) : X509KeyManager {
    override fun chooseClientAlias(
        keyType: Array<String>?,
        issuers: Array<Principal>?,
        socket: Socket?
    ): String? {
        val s = mDefaultManager.chooseClientAlias(keyType, issuers, socket)
        return s
    }

    /**
     * Is the client certificate issued by the given principal.
     */
    fun isClientCertForIssuer(p: Principal, c: X509Certificate): Boolean {
        return c.issuerX500Principal == p
    }

    override fun chooseServerAlias(keyType: String?, issuers: Array<Principal>?, socket: Socket?): String? {
        val s = mDefaultManager.chooseServerAlias(keyType, issuers, socket)
        return s
    }

    override fun getCertificateChain(alias: String?): Array<X509Certificate>? {
        val certificateChain = mDefaultManager.getCertificateChain(alias)
        return certificateChain
    }

    override fun getClientAliases(keyType: String?, issuers: Array<Principal>?): Array<String>? {
        val clientAliases = mDefaultManager.getClientAliases(keyType, issuers)
        return clientAliases
    }

    override fun getPrivateKey(alias: String?): PrivateKey? {
        val privateKey = mDefaultManager.getPrivateKey(alias)
        return privateKey
    }

    override fun getServerAliases(keyType: String?, issuers: Array<Principal>?): Array<String>? {
        val serverAliases = mDefaultManager.getServerAliases(keyType, issuers)
        return serverAliases
    }
}
