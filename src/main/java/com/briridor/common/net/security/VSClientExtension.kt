/*
 * Serves the IKeyStore operations for a client by passing each one to a VirtuosoSecurity instance
 * built once per object from the given root security path and authority. The lookup calls add a
 * fixed false second argument, while a PKCS12 import is followed by a refresh of the shared SSL
 * socket factory through CommonUtil.
 */
package com.briridor.common.net.security

import com.briridor.common.net.security.client.IKeyStore
import com.briridor.common.utility.CommonUtil
import java.io.IOException
import java.io.InputStream
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableEntryException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.Date

class VSClientExtension(
    rootSecurityPath: String?,
    authority: String
) : IKeyStore {
    /**
     * Created during construction, so any failure in createClientVirtuosoSecurity surfaces from
     * the constructor itself.
     */
    private val mVirtuosoSecurity =
        VirtuosoSecurity.createClientVirtuosoSecurity(rootSecurityPath, authority)

    @Throws(
        CertificateException::class,
        KeyStoreException::class,
        UnrecoverableKeyException::class,
        NoSuchAlgorithmException::class,
        IOException::class
    )
    override fun importPKCS12(input: InputStream?, password: String?) {
        mVirtuosoSecurity.importPKCS12(input, password)
        // Runs only after importPKCS12 returns normally; if the import throws, the shared factory
        // is not refreshed.
        CommonUtil.refreshSharedSSLSocketFactory()
    }

    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, UnrecoverableEntryException::class)
    override fun getEntry(alias: String?): KeyStore.Entry? {
        return mVirtuosoSecurity.getEntry(alias, false)
    }

    @Throws(KeyStoreException::class)
    override fun containsAlias(alias: String?): Boolean {
        return mVirtuosoSecurity.containsAlias(alias, false)
    }

    @Throws(KeyStoreException::class)
    override fun getCreationDate(alias: String?): Date? {
        return mVirtuosoSecurity.getCreationDate(alias, false)
    }

    @Throws(KeyStoreException::class, IOException::class)
    override fun deleteEntry(alias: String?) {
        mVirtuosoSecurity.deleteEntry(alias)
    }
}
