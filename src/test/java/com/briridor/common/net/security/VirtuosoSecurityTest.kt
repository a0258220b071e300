/*
 * Exercises the client key store and the TLS socket factories. Once per class, keytool makes
 * self-signed EC key pairs for a client and a server in a class-wide temporary folder. The tests
 * import the client PKCS12 and check that entries persist across instances. They also check that
 * an HTTPS server demanding client certificates accepts a connection only while the client key is
 * imported, and that the TLS 1.2 factory enables TLSv1.2.
 */
package com.briridor.common.net.security

import androidx.test.core.app.ApplicationProvider
import com.briridor.common.utility.DiskUtils
import com.briridor.common.utility.initCommonDirectories
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsParameters
import com.sun.net.httpserver.HttpsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.security.KeyStore
import java.security.Security
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory

@RunWith(RobolectricTestRunner::class)
class VirtuosoSecurityTest {
    companion object {
        private const val AUTH = "com.example.tls"
        private const val PW = "secret"
        private val LOOPBACK = InetAddress.getLoopbackAddress()

        @get:ClassRule @JvmStatic
        val tmp = TemporaryFolder()
        private lateinit var clientP12: File
        private lateinit var serverP12: File

        /** Makes a PKCS12 with one self-signed EC key pair, using the JDK's keytool. */
        private fun keytool(alias: String, vararg extra: String): File {
            val f = File(tmp.root, "$alias.p12")
            // Keys are valid for two days, and extra arguments, such as the server's subject
            // alternative name, are appended.
            val p = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path,
                "-genkeypair", "-alias", alias, "-keyalg", "EC", "-dname", "CN=$alias", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", f.path, "-storepass", PW, *extra)
                .redirectErrorStream(true).start()
            // Output is read before waitFor so that a full pipe cannot stall the process, and it
            // serves as the message if keytool fails.
            val out = p.inputStream.readBytes()
            assertEquals(String(out), 0, p.waitFor())
            return f
        }

        @BeforeClass @JvmStatic
        fun makeKeys() {
            // As on Android: BKS (served by the BouncyCastle provider that Robolectric registers) is the
            // default key-store type, while the platform's CA certificates stay in the JDK's own store.
            System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType())
            // Order matters here: trustStoreType takes the default type read before this line
            // changes it. The CA store therefore keeps the JDK's type while new key stores default
            // to BKS.
            Security.setProperty("keystore.type", "BKS")
            clientP12 = keytool("client")
            // Putting the loopback IP in a subject alternative name lets hostname checks pass when
            // the test connects by IP address.
            serverP12 = keytool("server", "-ext", "san=ip:" + LOOPBACK.hostAddress)
        }

        private fun load(f: File) = KeyStore.getInstance("PKCS12").apply { f.inputStream().use { load(it, PW.toCharArray()) } }
        /**
         * keytool used the alias as the file name, so the file name finds the certificate.
         */
        private fun cert(f: File) = load(f).getCertificate(f.nameWithoutExtension) as X509Certificate
    }

    @Test
    fun importPKCS12StoresClientKeyUnderKeystoreRoot() {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The common directories must exist before anything is written under the keystore root.
        assertEquals(DiskUtils.InitResult.SUCCESS, initCommonDirectories(ctx))
        val ks = VSClientExtension(null, AUTH)
        // A wrong password throws IOException and leaves no entry behind.
        assertThrows(IOException::class.java) { ks.importPKCS12(clientP12.inputStream(), "wrong") }
        assertFalse(ks.containsAlias("client"))

        ks.importPKCS12(clientP12.inputStream(), PW)
        // The key is written to a file named by its alias.
        assertTrue(File(DiskUtils.getKeystoreRootDirectory(), "client").isFile)
        // A fresh instance reads what the first one stored.
        val other = VSClientExtension(null, AUTH)
        for (k in listOf(ks, other)) {
            assertTrue(k.containsAlias("client"))
            assertEquals(cert(clientP12), (k.getEntry("client") as KeyStore.PrivateKeyEntry).certificate)
            assertNotNull(k.getCreationDate("client"))
        }
        other.deleteEntry("client")
        assertFalse(other.containsAlias("client"))
        // Yet another fresh instance also sees the deletion.
        assertFalse(VSClientExtension(null, AUTH).containsAlias("client"))

        // A PKCS12 that also carries a CA certificate is imported whole.
        val withCa = File(tmp.root, "with-ca.p12")
        // Adds the server certificate as a trusted entry "ca" beside the client key.
        withCa.outputStream().use { load(clientP12).apply { setCertificateEntry("ca", cert(serverP12)) }.store(it, PW.toCharArray()) }
        other.importPKCS12(withCa.inputStream(), PW)
        assertTrue(other.containsAlias("client") && other.containsAlias("ca"))
        assertEquals(cert(serverP12), (other.getEntry("ca") as KeyStore.TrustedCertificateEntry).trustedCertificate)
    }

    @Test
    fun socketFactoryDoesMutualTlsWithImportedClientKey() {
        val root = tmp.newFolder()
        // The trusted server certificate is provisioned as the "trust" store file (no password).
        KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setCertificateEntry("server", cert(serverP12))
            // Stored without a password, in the default type, which is BKS since makeKeys.
            File(root, "trust").outputStream().use { store(it, null) }
        }
        // The server presents its own key from the server PKCS12.
        val kmf = KeyManagerFactory.getInstance("SunX509").apply { init(load(serverP12), PW.toCharArray()) }
        // The server trusts the client certificate alone.
        val tmf = TrustManagerFactory.getInstance("PKIX").apply {
            init(KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("c", cert(clientP12)) })
        }
        val ctx = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, tmf.trustManagers, null) }
        val server = HttpsServer.create(InetSocketAddress(LOOPBACK, 0), 0)
        server.httpsConfigurator = object : HttpsConfigurator(ctx) {
            // needClientAuth makes the handshake fail when no client certificate is offered.
            override fun configure(p: HttpsParameters) { p.setSSLParameters(ctx.defaultSSLParameters.apply { needClientAuth = true }) }
        }
        server.createContext("/") { ex -> ex.sendResponseHeaders(200, 2); ex.responseBody.use { it.write("ok".toByteArray()) } }
        server.start()
        try {
            // Built on root, which holds the trust file; that file's server certificate later
            // shows up as entry "server".
            val sec = VirtuosoSecurity.createClientVirtuosoSecurity(root.path, AUTH)
            // Each call opens a new connection with a socket factory fetched at that moment, so it
            // reflects the key store's current entries.
            val get = {
                val c = URL("https", LOOPBACK.hostAddress, server.address.port, "/").openConnection() as HttpsURLConnection
                c.sslSocketFactory = sec.SSLSocketFactory()
                try { c.inputStream.use { String(it.readBytes()) } } finally { c.disconnect() }
            }
            // Imported before the first request, which then succeeds.
            sec.importPKCS12(clientP12.inputStream(), PW)
            assertEquals("ok", get())
            assertEquals(cert(serverP12), (sec.getEntry("server", true) as KeyStore.TrustedCertificateEntry).trustedCertificate)
            // Without the client key, the next handshake is refused.
            sec.deleteEntry("client")
            assertThrows(IOException::class.java) { get() }.let {
                assertFalse(it.cause is NullPointerException) // refused by the server, not by a client fault
            }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun tls2SocketFactoryEnablesTls12() {
        // Backlog 1 lets the connection complete without accept. The socket is never used for I/O,
        // so no handshake is needed to read its protocols.
        ServerSocket(0, 1, LOOPBACK).use { ss ->
            VirtuosoTls2SocketFactory(SSLContext.getDefault().socketFactory)
                .createSocket(ss.inetAddress, ss.localPort).use {
                    assertTrue((it as SSLSocket).enabledProtocols.contains("TLSv1.2"))
                }
        }
    }
}
