package com.briridor.common.net.security.client

import java.io.IOException
import java.io.InputStream
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableEntryException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.Date

/**
 * Interface specifying the functionality required for the SDK to manage certificates added by the developing application
 */
interface IKeyStore {

    /**
     * Import a key store file into the local settings store for later use.  You must call this method to
     * import the certificates that will be used to verify the server certificate presented by the
     * backplane.  This file must be a PKCS12 file.   The alias of each certificate will be the alias
     * defined when the file was created.
     *
     * @param input The InputStream from which to read the keystore.
     * @param password The password to use to read the keystore.
     */
    @Throws(CertificateException::class, KeyStoreException::class, UnrecoverableKeyException::class,
            NoSuchAlgorithmException::class, IOException::class)
    /**
     * Callers must handle all five declared exceptions. A wrong password or a non-PKCS12 stream
     * fails here rather than at a later lookup.
     */
    fun importPKCS12(input: InputStream?, password: String?)

    /**
     * Retrieve an entry for a given alias.  This call is similar to
     * [java.security.KeyStore.getEntry]
     *
     * @param alias the alias of the entry to retrieve.
     * @return The [java.security.KeyStore.Entry] corresponding to the given alias, or `null`
     * if there is no such entry in this keystore.
     */
    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, UnrecoverableEntryException::class)
    fun getEntry(alias: String?): KeyStore.Entry?

    /**
     * Retrieve whether an alias exists in the keystore.  This call is similar to
     * [java.security.KeyStore.containsAlias]
     *
     * @param alias the alias of the entry to look for.
     * @return Whether the alias exists in the keystore.
     */
    @Throws(KeyStoreException::class)
    fun containsAlias(alias: String?): Boolean

    /**
     * Retrieve the creation date of a given alias.  This call is similar to
     * [java.security.KeyStore.getCreationDate]
     *
     * @param alias the alias of the certificate to look for.
     * @return The creation date of the certificate, or null otherwise.
     */
    @Throws(KeyStoreException::class)
    fun getCreationDate(alias: String?): Date?

    /**
     * Delete a certificate from the keystore.
     *
     * This is similar to
     * [java.security.KeyStore.deleteEntry]
     *
     * @param alias The alias of the certificate to delete.
     **/
    @Throws(KeyStoreException::class, IOException::class)
    fun deleteEntry(alias: String?)
}
