package com.briridor.common.net.security

import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.X509KeyManager

/**
 * This wraps a KeyManagerFactory and provides its key managers, with the X509
 * key managers wrapped in a VirtuosoX509KeyManager.
 *
 *
 * This takes in a client keystore for use in SSL negotiations with a client
 * side certificate.
 *
 */
class VirtuosoKeyManagerFactory {
    private val mKeyManagers: Array<KeyManager>

    /**
     * Create a KeyManagerFactory from the keystore and provide access to its key managers.
     *
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     */
    constructor(keystore: KeyStore?, password: CharArray?) {
        val factory =
            KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        factory.init(keystore, password)
        val managers = factory.keyManagers
        val num = managers.size
        if (num == 0) throw NoSuchAlgorithmException("no manager found")
        mKeyManagers = Array(num) { i ->
            var tm = managers[i]
            if(tm is X509KeyManager)
                tm = VirtuosoX509KeyManager(tm)

            tm
        }
    }

    constructor(keystore: KeyStore?, password: String?) : this(keystore, password?.toCharArray())

    /**
     * @return the keyManagers
     */
    fun getKeyManagers(): Array<KeyManager> {
        return mKeyManagers
    }

}
