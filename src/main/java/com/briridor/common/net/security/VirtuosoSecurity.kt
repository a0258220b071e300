/*
 * Keeps two java.security KeyStores, a password-protected client store and a trusted store with no
 * password, as files named client and trust in one directory, and builds TLS socket factories from
 * them. The constructor resolves that directory, loads both stores and starts a FileObserver that
 * reloads a store when its file is deleted or closed after writing. storeKeyStore raises a
 * per-store flag before each of its own writes, so the observer skips the event that write causes.
 * importPKCS12 and deleteEntry change the client store in memory and then rewrite its file,
 * holding the same instance lock as the observer callback.
 */
package com.briridor.common.net.security

import android.os.Build
import android.os.FileObserver
import android.text.TextUtils
import android.util.Base64
import com.briridor.common.repository.interfaces.GlobalAppContext
import com.briridor.common.utility.DiskUtils
import com.briridor.common.utility.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStore.PasswordProtection
import java.security.KeyStore.PrivateKeyEntry
import java.security.KeyStore.SecretKeyEntry
import java.security.KeyStore.TrustedCertificateEntry
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.UnrecoverableEntryException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.Collections
import java.util.Date
import javax.crypto.SecretKey
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import kotlin.jvm.JvmStatic

/**
 * The constructor is private, so instances come only from the companion factories; a
 * KeyStoreException from creating a store while loading escapes from here.
 */
class VirtuosoSecurity private constructor( rootSecurityPath: String?,
                                            authority: String, toShare: Boolean) {

    /**
     * Null when no root directory could be resolved or a load failed; getEntry then returns null,
     * containsAlias returns false and deleteEntry does nothing.
     */
    private var mClientStore: KeyStore? = null
    /**
     * When null or empty, SSLSocketFactory falls back to the platform's default trust.
     */
    private var mTrustedStore: KeyStore? = null
    /**
     * Ends in "/" unless it is empty, so keyStorePath can append a file name directly.
     */
    private var mKeyStoreRootDir: String

    /**
     * Cached by getTrustManagerFactory on first success and reused afterwards.
     */
    private var mTmfactory: TrustManagerFactory? = null

    /**
     * Never empty, because init requires it, so clientPassword always yields a value for the
     * client store.
     */
    private val mAuthority: String

    /**
     * Set just before this object writes its own file; the next DELETE or CLOSE_WRITE event for
     * that file clears the flag instead of reloading the store.
     */
    private var mIUpdatedClient = false
    private var mIUpdatedTrust = false

    /**
     * Held in a field so the watcher stays reachable, because Android stops delivering events to a
     * garbage-collected FileObserver.
     */
    private var mKeyStoreRootObserver: FileObserver? = null


    init {
        // An empty authority throws IllegalArgumentException before any file is touched.
        require(!TextUtils.isEmpty(authority)) { "Invalid authority" }
        mAuthority = authority
        if (TextUtils.isEmpty(rootSecurityPath))
        {
            Logger.Forest.d("Prepared keystore root unavailable")
            // Tries the DiskUtils directory first, then the app's external files directory. If
            // neither exists the root is "", and no store is loaded and no observer is started.
            mKeyStoreRootDir = (DiskUtils.getKeystoreRootDirectory()
                    ?: GlobalAppContext.instance.get().getExternalFilesDir(null)?.absolutePath)?.let { "$it/" } ?: ""
        }else {
            // A supplied path gets exactly one trailing slash; for example "dir" becomes "dir/"
            // and "dir/" stays as it is.
            mKeyStoreRootDir = rootSecurityPath + if (rootSecurityPath!!.endsWith("/")) "" else "/"
        }

        if (!TextUtils.isEmpty(mKeyStoreRootDir)) {
            mClientStore = getKeyStore(false)
            mTrustedStore = getKeyStore(true)

            // The observer watches the directory rather than the two files, so events carry a file
            // name that is matched by suffix below.
            mKeyStoreRootObserver = object : FileObserver(mKeyStoreRootDir, CLOSE_WRITE or
                    DELETE_SELF or DELETE) {

                // This locks on the outer instance, not on the observer, so a reload cannot
                // interleave with importPKCS12 or deleteEntry.
                override fun onEvent(event: Int, path: String?): Unit = synchronized(this@VirtuosoSecurity) {
                    var isTrustedStore = false
                    var isKeyStoreEvent = false
                    when (event) {
                        DELETE -> {
                            Logger.Forest.d("Handling keystore observer event")

                            // Names ending in neither "trust" nor "client" leave isKeyStoreEvent
                            // false, so those events are ignored.
                            if (path!!.endsWith(TRUSTEDSTORE_FILENAME)) {
                                isTrustedStore = true
                                // For example, after storeKeyStore(…, false) sets mIUpdatedClient,
                                // the CLOSE_WRITE for "client" sees true, skips the reload and
                                // resets the flag. A later write by another process finds the flag
                                // false and reloads.
                                isKeyStoreEvent = !mIUpdatedTrust
                                mIUpdatedTrust = false
                            } else if (path.endsWith(KEYSTORE_FILENAME)) {
                                isTrustedStore = false
                                isKeyStoreEvent = !mIUpdatedClient
                                mIUpdatedClient = false
                            }
                            // The reload replaces the field outright. If getKeyStore fails it
                            // returns null, so the field becomes null and does not keep the
                            // previous store.
                            if (isKeyStoreEvent) {
                                try {
                                    if (isTrustedStore) {
                                        mTrustedStore = getKeyStore(true)
                                    } else {
                                        mClientStore = getKeyStore(false)
                                    }
                                } catch (e: KeyStoreException) {
                                    Logger.Forest.e("problem reloading KeyStore", e)
                                }

                            }
                        }
                        // The watched directory itself was removed, so both stores are reloaded.
                        // Files that no longer exist load as new empty stores.
                        DELETE_SELF -> {
                            try {
                                mClientStore = getKeyStore(false)
                                mTrustedStore = getKeyStore(true)
                            } catch (e: KeyStoreException) {
                                Logger.Forest.e("problem reloading KeyStore", e)
                            }
                        }
                        // Handled exactly like DELETE: both a rewrite and a removal by another
                        // process force a reload of the matching store.
                        CLOSE_WRITE -> {
                            Logger.Forest.d("Handling keystore observer event")

                            if (path!!.endsWith(TRUSTEDSTORE_FILENAME)) {
                                isTrustedStore = true
                                isKeyStoreEvent = !mIUpdatedTrust
                                mIUpdatedTrust = false
                            } else if (path.endsWith(KEYSTORE_FILENAME)) {
                                isTrustedStore = false
                                isKeyStoreEvent = !mIUpdatedClient
                                mIUpdatedClient = false
                            }
                            if (isKeyStoreEvent) {
                                try {
                                    if (isTrustedStore) {
                                        mTrustedStore = getKeyStore(true)
                                    } else {
                                        mClientStore = getKeyStore(false)
                                    }
                                } catch (e: KeyStoreException) {
                                    Logger.Forest.e("problem reloading KeyStore", e)
                                }

                            }
                        }
                    }
                }
            }
            mKeyStoreRootObserver!!.startWatching()
        }
    }


    /**
     * Lazily builds a factory of the default algorithm. Passing a null KeyStore to init makes it
     * use the platform's default trust anchors. Errors are swallowed, so callers can receive null.
     * The method is not synchronized.
     */
    fun getTrustManagerFactory(): TrustManagerFactory? {
        if (mTmfactory == null) {
            var tmf: TrustManagerFactory? = null
            try {
                tmf = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm())
                mTmfactory = tmf
                mTmfactory!!.init(null as KeyStore?)
            } catch (e: NoSuchAlgorithmException) {
            } catch (e: KeyStoreException) {
            }

        }
        return mTmfactory
    }


    @Throws(CertificateException::class, KeyStoreException::class, UnrecoverableKeyException::class,
            NoSuchAlgorithmException::class, IOException::class)
    @Synchronized
    fun importPKCS12(input: InputStream?, password: String?) {
        // A null password is passed on as an empty char array, not as null.
        val pwd = password?.toCharArray() ?: CharArray(0)
        // PKCS12 content always goes to the client store. A wrong password or unreadable PKCS12
        // throws IOException; a missing algorithm gives null, which importKeyStore only logs.
        importKeyStore(createKeyStoreFromPKCS12(input, pwd), pwd, false)
    }


    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, UnrecoverableEntryException::class)
    fun getEntry(alias: String?, trusted: Boolean): KeyStore.Entry? {
        // The trusted flag selects which in-memory store is read; the file is not reread here.
        val keyStore = if (trusted) mTrustedStore else mClientStore
        return if (keyStore != null && keyStore.containsAlias(alias)) {
            // Key entries are read with the store's password, and certificate entries, which
            // carry none, with null protection.
            keyStore.getEntry(alias, if (keyStore.isCertificateEntry(alias)) null else KeyStore.PasswordProtection(clientPasswordAsCharArray(trusted)))
        } else null

    }

    @Throws(KeyStoreException::class)
    fun containsAlias(alias: String?, trusted: Boolean): Boolean {
        val keyStore = if (trusted) mTrustedStore else mClientStore
        return keyStore != null && keyStore.containsAlias(alias)
    }


    @Throws(KeyStoreException::class)
    fun getCreationDate(alias: String?, trusted: Boolean): Date? {
        // Returns null when the store is missing; KeyStore.getCreationDate also returns null for
        // an unknown alias.
        val keyStore = if (trusted) mTrustedStore else mClientStore
        keyStore?.apply {
            return getCreationDate(alias)
        }
        return null
    }

    @Throws(KeyStoreException::class, IOException::class)
    @Synchronized
    fun deleteEntry(alias: String?) {
        // Only the client store is touched. The whole file is rewritten after the removal.
        // Algorithm and certificate failures are only logged, while IO and KeyStore failures
        // propagate.
        mClientStore?.apply {
            deleteEntry(alias)
            try {
                storeKeyStore(this, false)
            } catch (e: NoSuchAlgorithmException) {
                Logger.Forest.e("Alg Issue in removing entry", e)
            } catch (e: CertificateException) {
                Logger.Forest.e("Cert Issue in removing entry", e)
            }

        }
    }


    @Throws(NoSuchAlgorithmException::class, KeyManagementException::class, KeyStoreException::class,
            UnrecoverableKeyException::class, IOException::class)
    fun SSLSocketFactory(): SSLSocketFactory {
        var sf: SSLSocketFactory? = null
        // A trusted store with at least one entry, say one CA certificate, takes the custom path
        // with the client store's keys. A null or empty trusted store takes the platform-default
        // path below.
        if (mTrustedStore != null && mTrustedStore!!.size() > 0) {
            sf = VirtuosoSSLSocketFactory(mClientStore, clientPassword(false), mTrustedStore).SSLSocketFactory()
        } else {
            val sslContext = SSLContext.getInstance("TLSv1.2")
            val kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory
                    .getDefaultAlgorithm())
            // No key store is given, so this class supplies no client certificate on this path.
            kmfactory.init(null, null)
            val tmfactory = getTrustManagerFactory()
            sslContext.init(kmfactory.keyManagers,
                    tmfactory!!.trustManagers, SecureRandom())
            // This replaces the process-wide default SSLContext, which affects later callers of
            // SSLContext.getDefault anywhere in the app.
            SSLContext.setDefault(sslContext)

            // Only API levels 16 to 21 get the VirtuosoTls2SocketFactory wrapper; other levels use
            // the context's factory directly.
            sf = if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
                VirtuosoTls2SocketFactory(sslContext.socketFactory)
            } else {
                sslContext.socketFactory
            }
        }
        return sf!!
    }

    /**
     * Loads one store from its file with that store's password. A missing file yields a new empty
     * store, and a failed load yields null.
     */
    private fun getKeyStore(isTrusted: Boolean): KeyStore? {
        var keyStore: KeyStore? = null
        val keyFile = keyStoreFile(isTrusted)

        var fin: InputStream? = null
        try {
            // When the file is absent, fin stays null, and KeyStore.load(null, …) creates an empty
            // store.
            if (keyFile.exists()) {
                fin = FileInputStream(keyFile)
            }

            keyStore = loadKeyStore(fin, isTrusted)

        } catch (e: NoSuchAlgorithmException) {
            Logger.Forest.e("alg problem loading", e)
        } catch (e: CertificateException) {
            Logger.Forest.e("ce problem loading", e)
        } catch (e: FileNotFoundException) {
            Logger.Forest.e("fnf problem loading", e)
        } catch (e: IOException) {
            Logger.Forest.e("io problem loading", e)
            // An IOException, for example from a corrupt file or a password mismatch, leaves
            // keyStore null. The current in-memory store is handed to dumpKeyStore, and anything
            // that call throws is discarded.
            try {
                dumpKeyStore(
                        if (isTrusted)
                            mTrustedStore
                        else
                            mClientStore, clientPasswordAsCharArray(isTrusted)
                )
            } catch (ioe: Exception) {
                // dump failures are ignored
            }
        } finally {
            // loadKeyStore has already closed this stream; this close covers failures that happen
            // before loadKeyStore runs.
            if (null != fin) {
                try {
                    fin.close()
                } catch (e: IOException) {
                    Logger.Forest.e("problem closing fin", e)
                }

            }
        }
        return keyStore

    }

    /**
     * Imports the entries of a KeyStore into the client or trusted store.
     *
     * @param keystore - the store to import from
     * @param keyStorePassword - password of the store to import from
     * @param toTrusted - true to import into the trusted store
     */

    private fun importKeyStore(keystore: KeyStore?, keyStorePassword: CharArray, toTrusted: Boolean) {
        val importTo = if (toTrusted) mTrustedStore else mClientStore
        // Either side being null makes the import a logged no-op, with no exception raised.
        if (keystore != null && importTo != null) {
            // Key entries are re-protected with the target store's password, and certificate
            // entries are stored without protection. An existing alias is
            // replaced, and the whole store is written once after the loop.
            for (alias in Collections.list(keystore.aliases())) {
                // Private keys are read with the source password, and their certificate chains are
                // kept with them.
                if (keystore.entryInstanceOf(alias, PrivateKeyEntry::class.java)) {
                    importTo!!.setKeyEntry(alias, keystore.getKey(alias,
                            keyStorePassword),
                            clientPasswordAsCharArray(toTrusted),
                            keystore.getCertificateChain(alias))
                }
                // A secret entry is read as a key and cast to SecretKey before it is wrapped
                // again.
                if (keystore.entryInstanceOf(alias, SecretKeyEntry::class.java)) {
                    Logger.Forest.i("secretkey = " + keystore.getKey(alias, keyStorePassword).algorithm)
                    importTo!!.setEntry(alias, SecretKeyEntry(keystore.getKey(alias, keyStorePassword) as SecretKey),
                            PasswordProtection(clientPasswordAsCharArray(toTrusted)))
                }
                // Entries of any type other than these three are skipped silently.
                if (keystore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry::class.java)) {
                    importTo!!.setEntry(alias, TrustedCertificateEntry(keystore.getCertificate(alias)),
                            null)
                }
            }

            // Runs only after every alias has been copied, so a mid-loop exception leaves the file
            // unchanged while the in-memory store is partly updated.
            storeKeyStore(importTo, toTrusted)
        } else {
            Logger.Forest.d("no key store provided or missing internal keystore")
        }
    }

    /**
     * Overwrites one store's file with the in-memory store, protected by that store's password.
     */
    private fun storeKeyStore(keystore: KeyStore, isTrusted: Boolean) {
        val keyStoreFile = keyStoreFile(isTrusted)
        var fos: FileOutputStream? = null
        try {
            // Append mode false truncates the file, so each write replaces the whole store.
            fos = FileOutputStream(keyStoreFile, false)
        } catch (e: FileNotFoundException) {
            Logger.Forest.w("wait and retry - keystore file not found.")
            // wait 100 ms and try again
            try {
                // A single retry after 100 ms; a second failure is only logged.
                Thread.sleep(100)
                fos = FileOutputStream(keyStoreFile, false)
            } catch (ex: Exception) {
                Logger.Forest.w("wait and retry - no access to file.", ex)
            }

        }

        // Without a stream nothing is written, the flags stay unchanged and the caller sees no
        // error.
        if (fos != null) {
            // The flag is raised before writing so that the CLOSE_WRITE event produced by the
            // close below is recognized as this object's own write.
            if (isTrusted) {
                mIUpdatedTrust = true
            } else {
                mIUpdatedClient = true
            }
            try {
                keystore.store(fos, clientPasswordAsCharArray(isTrusted))
            } finally {
                try {
                    fos.close()
                } catch (e: Exception) {
                    Logger.Forest.w("issue closing fos")
                }
            }

        }
    }


    private fun clientPassword(isTrusted: Boolean): String? {
        // The trusted store has no password; the client store's password is the hex digest of the
        // authority.
        return if (isTrusted) null else encode(mAuthority)
    }

    private fun clientPasswordAsCharArray(isTrusted: Boolean): CharArray? {
        // The !! holds because the authority is non-empty and encode returns null only for null
        // input.
        return if (isTrusted) null else clientPassword(isTrusted)!!.toCharArray()
    }

    /**
     * This procedure should only be used to load PKCS 12 key stores into the device.
     *
     * @param input - the PKCS 12 data, closed afterwards
     * @param password - password of the PKCS 12 store
     */
    private fun createKeyStoreFromPKCS12(input: InputStream?, password: CharArray): KeyStore? {
        // Only NoSuchAlgorithmException is caught here; IO, certificate and KeyStore errors reach
        // importPKCS12's caller.
        var keystore: KeyStore? = null
        try {
            keystore = loadKeyStore(input, "PKCS12", password)
        } catch (e: NoSuchAlgorithmException) {
            Logger.Forest.e("problem create alg", e)
        } finally {
            if (null != input) {
                try {
                    input.close()
                } catch (e: IOException) {
                    Logger.Forest.e("problem closing input", e)
                }

            }
        }
        return keystore
    }


    private fun loadKeyStore(input: InputStream?, isTrusted: Boolean): KeyStore? {
        // Both app stores use the platform's default KeyStore type with their own password.
        return loadKeyStore(input, KeyStore.getDefaultType(), clientPasswordAsCharArray(isTrusted))
    }

    private fun loadKeyStore(input: InputStream?, keystoreType: String, clientPassword: CharArray?): KeyStore? {
        var keystore: KeyStore? = null
        Logger.Forest.i("requested KeyStore Type is: $keystoreType")
        Logger.Forest.i("Default KeyStore Type is: " + KeyStore.getDefaultType())
        try {
            keystore = KeyStore.getInstance(keystoreType)
            // A null input creates an empty, initialized store instead of reading anything.
            keystore!!.load(input, clientPassword)
        } finally {
            // The input is closed whether the load succeeds or fails, so callers must not reuse
            // the stream.
            input?.apply {
                try {
                    close()
                } catch (e: IOException) {
                    Logger.Forest.e("problem closing input on load", e)
                }
            }
        }
        return keystore

    }

    private fun keyStorePath(isTrusted: Boolean): String {
        // For example, the root "dir/" gives "dir/trust" for the trusted store and "dir/client"
        // for the client store.
        return mKeyStoreRootDir + if (isTrusted) TRUSTEDSTORE_FILENAME else KEYSTORE_FILENAME
    }

    private fun keyStoreFile(isTrusted: Boolean): File {
        return File(keyStorePath(isTrusted))
    }

    companion object {
        private const val ENABLE_VIRTUOSO_SECURITY_PACKAGE = false
        private const val ENABLE_STORE_DUMP = false

        /**
         * The observer matches these names as suffixes of event paths, so any file name ending in
         * them counts.
         */
        private const val TRUSTEDSTORE_FILENAME = "trust"
        private const val KEYSTORE_FILENAME = "client"


        /**
         * Creates a VirtuosoSecurity object for internal use.
         *
         * @param rootSecurityPath - directory holding the key stores; a default is used when empty
         * @param authority  - used to derive the client store password
         */
        @JvmStatic
        @Throws(KeyStoreException::class)
        fun createInternalVirtuosoSecurity(rootSecurityPath: String?, authority: String): VirtuosoSecurity {
            // The only difference from createClientVirtuosoSecurity is the true passed for
            // toShare.
            return VirtuosoSecurity(rootSecurityPath, authority, true)
        }

        /**
         * Creates a VirtuosoSecurity object for client use.
         *
         * @param rootSecurityPath - directory holding the key stores; a default is used when empty
         * @param authority  - used to derive the client store password
         */
        @JvmStatic
        @Throws(KeyStoreException::class)
        fun createClientVirtuosoSecurity(rootSecurityPath: String?, authority: String): VirtuosoSecurity {
            return VirtuosoSecurity(rootSecurityPath, authority, false)
        }


        /**
         * Internal use only - used to generate the client store password.
         */
        @JvmStatic
        fun encode(string: String?): String? {
            // MD5 yields 16 bytes, which toHex turns into a 32-character lowercase hex password;
            // the same authority always gives the same password.
            if (string == null) return null
            val data: ByteArray
            data = try {
                val digester = MessageDigest.getInstance("MD5")
                digester.digest(string.toByteArray())
            } catch (e: NoSuchAlgorithmException) {
                // Without MD5, the password becomes the hex of the string's unpadded Base64 bytes,
                // so its length depends on the input.
                Base64.encode(string.toByteArray(), Base64.NO_WRAP or Base64.NO_PADDING)
            }

            return toHex(data)
        }

        fun toHex(string: String?): String? {
            // Hex-encodes the UTF-8 bytes of the string; for example, "ab" gives bytes 0x61 and
            // 0x62 and returns "6162".
            return if (string == null) null else toHex(string.toByteArray())
        }

        @JvmStatic
        fun toHex(hash: ByteArray): String {
            val buf = StringBuilder(hash.size * 2)
            for (aHash in hash) {
                // Masking makes the byte unsigned, so -1 becomes 255 and gives "ff". Values below
                // 0x10 get a leading zero, so 5 gives "05" and every byte takes two characters.
                val intVal = 0xff and aHash.toInt()
                if (intVal < 0x10) buf.append("0")
                buf.append(Integer.toHexString(intVal))
            }
            return buf.toString()
        }


        /**
         * getKeyStore calls this after a failed load and ignores anything it throws.
         */
        @JvmStatic
        @Throws(KeyStoreException::class, UnrecoverableKeyException::class, NoSuchAlgorithmException::class)
        fun dumpKeyStore(keystore: KeyStore?, keyStorePassword: CharArray?) {
            // store dumping is disabled
        }
    }


}
