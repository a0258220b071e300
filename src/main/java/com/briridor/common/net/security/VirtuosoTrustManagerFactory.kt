package com.briridor.common.net.security

import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * This wraps a TrustManagerFactory and provides the standard (system) trust managers,
 * with the X509 ones wrapped in a VirtuosoX509TrustManager.
 *
 *
 * This takes in an X509 truststore for use in SSL negotiations with a client
 * side certificate.
 * If the truststore is null, then we don't add any trustmanagers
 *
 */
class VirtuosoTrustManagerFactory @Throws(KeyStoreException::class, NoSuchAlgorithmException::class) constructor(clientTrusted: KeyStore?) {
    private val mTrustManagers: Array<TrustManager>

    /**
     * Generate trust managers intialized from the specified keyStore
     *
     * @param clientTrusted
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    init {
        val factory = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm()
        )
        factory.init(null as KeyStore?)
        val trustmanagers = factory.trustManagers
        val num = trustmanagers.size
        if (num == 0) throw NoSuchAlgorithmException("no trust manager found")
        var localtm : TrustManager? = null
        if(clientTrusted != null) {


            // Get default factory
            val tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )

            // Add client CA to store
            tmf.init(clientTrusted)

            val localtms = tmf.trustManagers

            for (i in localtms.indices) {
                if (localtms[i] is X509TrustManager) {
                    localtm = localtms[i]
                    break
                }
            }

        }
        mTrustManagers = Array(num) { i ->
            var tm = trustmanagers[i]
            if (tm is X509TrustManager) tm =
                VirtuosoX509TrustManager(
                    tm,
                    localtm as X509TrustManager?
                )

            tm
        }
    }

    /**
     * @return the trustManagers
     */
    fun getTrustManagers(): Array<TrustManager> {
        return mTrustManagers
    }
}
