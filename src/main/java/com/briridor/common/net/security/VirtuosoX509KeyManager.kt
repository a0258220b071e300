/*
 * Implements X509KeyManager as a pass-through: each interface method calls the same method on the
 * wrapped manager with the same arguments and returns its result unchanged, null included. The
 * only addition is an issuer check that compares a certificate's issuer principal with a given
 * principal.
 */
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
    /**
     * Alias selection for client authentication is left entirely to the wrapped manager.
     */
    override fun chooseClientAlias(
        keyType: Array<String>?,
        issuers: Array<Principal>?,
        socket: Socket?
    ): String? {
        return mDefaultManager.chooseClientAlias(keyType, issuers, socket)
    }

    /**
     * Is the client certificate issued by the given principal.
     */
    fun isClientCertForIssuer(p: Principal, c: X509Certificate): Boolean {
        // Uses equals on the certificate's issuer X500Principal, so the result depends on that
        // equality check and not on object identity.
        return c.issuerX500Principal == p
    }

    override fun chooseServerAlias(keyType: String?, issuers: Array<Principal>?, socket: Socket?): String? {
        return mDefaultManager.chooseServerAlias(keyType, issuers, socket)
    }

    override fun getCertificateChain(alias: String?): Array<X509Certificate>? {
        return mDefaultManager.getCertificateChain(alias)
    }

    override fun getClientAliases(keyType: String?, issuers: Array<Principal>?): Array<String>? {
        return mDefaultManager.getClientAliases(keyType, issuers)
    }

    override fun getPrivateKey(alias: String?): PrivateKey? {
        return mDefaultManager.getPrivateKey(alias)
    }

    override fun getServerAliases(keyType: String?, issuers: Array<Principal>?): Array<String>? {
        return mDefaultManager.getServerAliases(keyType, issuers)
    }
}
