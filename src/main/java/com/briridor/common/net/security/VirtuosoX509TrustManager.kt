/*
 * Combines two trust managers: each check goes to the default manager first, and the chain reaches
 * the optional second manager only when the default one throws a CertificateException. With no
 * second manager, the original exception is rethrown. The accepted issuers are both managers'
 * lists joined, the second manager's first.
 */
package com.briridor.common.net.security

import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.ArrayList
import javax.net.ssl.X509TrustManager

class VirtuosoX509TrustManager(private val mDefaultTrustManager: X509TrustManager,
                               private val mClientTrustManager: X509TrustManager?) : X509TrustManager {
    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
        try {
            mDefaultTrustManager.checkClientTrusted(chain, authType)
        } catch (ce: CertificateException){
            // A failure is final only when there is no second manager; otherwise that manager's
            // result replaces it, so a chain that passes either manager is accepted.
            if(mClientTrustManager == null){
                throw ce
            }else{
                mClientTrustManager.checkClientTrusted(chain, authType)
            }
        }
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
       try {
           mDefaultTrustManager.checkServerTrusted(chain, authType)
       } catch (ce: CertificateException){
           if(mClientTrustManager == null){
               throw ce
           }else{
               mClientTrustManager.checkServerTrusted(chain, authType)
           }
       }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        val defaultList = this.mDefaultTrustManager.acceptedIssuers
        if(mClientTrustManager != null){
            val clientList = mClientTrustManager.acceptedIssuers
            // Null lists count as empty; for example, 2 client issuers and 3 default issuers give
            // a 5-element array, client ones first, with duplicates kept.
            val len = (defaultList?.size ?: 0) + (clientList?.size ?: 0)
            if (len > 0){
                // client issuers first, followed by the default issuers
                val finalList = ArrayList<X509Certificate>()
                var destPos = 0
                if (clientList != null) {
                    for (idx in clientList.indices) {
                        finalList.add(clientList[idx])
                    }
                    destPos = clientList.size
                }
                if (defaultList != null) {
                    var idx = 0
                    while (idx < defaultList.size) {
                        finalList.add(defaultList[idx])
                        idx++
                        destPos++
                    }
                }
                return finalList.toTypedArray()
            }
        }
        // This is reached when there is no second manager, or when both lists are empty or null.
        return defaultList
    }
}
