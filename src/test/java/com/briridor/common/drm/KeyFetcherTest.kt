/*
 * Tests key fetching, device provisioning, cache ids and licence renewal rules against a licence
 * server on a loopback port. The licence manager is a proxy whose key and provision requests POST
 * to that server. The server records each body in received and answers with a fixed body, or with
 * 403 while refuse is set. Results come back through handler, which keeps one Response and
 * releases done, or releases provisioned, and the tests wait on those latches. Each test instance
 * builds its own server and fetcher, and tearDown closes the fetcher before stopping the server.
 */
package com.briridor.common.drm

import android.content.Context
import android.media.MediaDrm
import androidx.test.core.app.ApplicationProvider
import com.briridor.common.internal.interfaces.IEngVirtuosoFileSegment
import com.briridor.virtuososdk.client.ISegment
import com.briridor.virtuososdk.client.ISegmentedAsset
import com.briridor.virtuososdk.client.drm.ILicenseManager
import com.briridor.virtuososdk.client.drm.KeySessionData
import com.briridor.virtuososdk.client.drm.UUIDS
import com.briridor.virtuososdk.client.drm.UnsupportedDrmException
import com.briridor.virtuososdk.client.drm.VirtuosoDrmInitData
import com.briridor.virtuososdk.client.drm.VirtuosoDrmInitData.SchemeInitData
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.IOException
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** An implementation of interface [T] that answers the named methods and gives defaults elsewhere. */
@Suppress("UNCHECKED_CAST")
private inline fun <reified T> fake(vararg calls: Pair<String, (Array<Any?>) -> Any?>): T {
    // Answers are keyed by method name alone, so every overload of a name shares one answer.
    val answers = calls.toMap()
    // The proxy implements only T, and an answer that returns null falls through to the default
    // for the return type.
    return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { p, m, a ->
        answers[m.name]?.invoke(a ?: arrayOf()) ?: when (m.returnType) {
            // An unanswered Boolean method, such as equals, is true only when its first argument
            // is the proxy itself. With no arguments a is null, so the result is false.
            Boolean::class.javaPrimitiveType -> p === a?.getOrNull(0)
            // Unanswered Int and Double methods give zero.
            Int::class.javaPrimitiveType -> 0
            Double::class.javaPrimitiveType -> 0.0
            else -> null
        }
    } as T
}

/**
 * The device's part of provisioning, which Robolectric lacks: a provision request, and the answer
 * kept as the device would install it.
 */
@Implements(MediaDrm::class)
class DeviceMediaDrm {
    /**
     * Holds the last response handed to provideProvisionResponse, and stays null until the device
     * is given one.
     */
    var provisionResponse: ByteArray? = null

    @Implementation
    protected fun getProvisionRequest(): MediaDrm.ProvisionRequest =
        ReflectionHelpers.callConstructor(MediaDrm.ProvisionRequest::class.java).also {
            // Fills the data the request reports, so the licence server should receive exactly
            // REQUEST, as the provisioning test asserts.
            ReflectionHelpers.setField(it, "mData", REQUEST)
        }

    @Implementation
    protected fun provideProvisionResponse(response: ByteArray) {
        provisionResponse = response
    }

    companion object {
        /**
         * Shared by the shadow and by the assertion that the server saw it.
         */
        val REQUEST = byteArrayOf(5, 6)
    }
}

/**
 * Robolectric 4.18.1 has no MediaDrm shadow: MediaDrm's native calls do nothing and return null.
 * openSession() therefore fails, so these tests hand in the caller's session; getKeyRequest gives a
 * null request, provideKeyResponse a null key set id and queryKeyStatus no status, so no licence is
 * persisted (saveKey is not reached) and the handler gets that failure.
 */
@RunWith(RobolectricTestRunner::class)
class KeyFetcherTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Synchronized because server threads append while the test thread reads.
     */
    private val received = Collections.synchronizedList(mutableListOf<ByteArray>())
    /**
     * Volatile because the test thread sets it and the server's handler thread reads it.
     */
    @Volatile private var refuse = false
    /**
     * Port 0 lets the system pick a free loopback port, and url reads the one actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/licence") { ex ->
            received += ex.requestBody.readBytes()
            val answer = "licence".toByteArray()
            // Sends the length up front so the body is fixed-length; a 403 still carries the same
            // body.
            ex.sendResponseHeaders(if (refuse) 403 else 200, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        // Started as soon as the test instance is built, before any fetcher call.
        start()
    }
    /**
     * Ids handed to saveKey; this stays empty while no licence is persisted.
     */
    private val saved = mutableListOf<String>()
    private fun url(path: String) = "http://${server.address.hostString}:${server.address.port}/$path"

    /**
     * Posts data to /licence and returns the answer; a null request body is sent as zero bytes.
     */
    private fun post(data: ByteArray?): ByteArray {
        val conn = URL(url("licence")).openConnection() as HttpURLConnection
        conn.doOutput = true
        conn.outputStream.use { it.write(data ?: ByteArray(0)) }
        // A refused licence becomes an IOException, which the segment test expects to reach the
        // handler with the IO failure class.
        if (conn.responseCode != 200) throw IOException("licence refused: ${conn.responseCode}")
        return conn.inputStream.use { it.readBytes() }
    }

    /** The caller's licence manager: posts the key or provision request to its licence server. */
    private val licenseManager = fake<ILicenseManager>(
        "executeKeyRequest" to { a -> post((a[1] as MediaDrm.KeyRequest?)?.data) },
        "executeProvisionRequest" to { a -> post((a[1] as MediaDrm.ProvisionRequest).data) },
        "saveKey" to { a -> saved += a[1] as String; true })

    /**
     * A copy of every argument of one onKeyResponse call.
     */
    private class Response(val cacheId: String?, val keySetId: ByteArray?, val sessionId: ByteArray?,
                           val segment: IEngVirtuosoFileSegment?, val error: Exception?, val errorClass: Int)

    /**
     * Has one count, so the first key response releases awaitResponse.
     */
    private val done = CountDownLatch(1)
    /**
     * Written on the callback's thread and read only after done is released, which orders the
     * write before the read.
     */
    private var response: Response? = null
    private val handler = object : KeyFetcher.KeyResponseHandler {
        override fun onKeyResponse(cacheId: String?, keySetId: ByteArray?, sessionId: ByteArray?,
                                   segment: IEngVirtuosoFileSegment?, keyRequestError: Exception?, keyRequestErrorClass: Int) {
            response = Response(cacheId, keySetId, sessionId, segment, keyRequestError, keyRequestErrorClass)
            done.countDown()
        }
        // provisioned is declared below, but property initializers run in order and it exists
        // before keyFetcher is built, so a callback always finds it.
        override fun onProvisioned() = provisioned.countDown()
    }
    private val provisioned = CountDownLatch(1)

    /**
     * A one-byte session id; the first test checks that this very array comes back in the
     * response.
     */
    private val session = byteArrayOf(7)
    private val keyFetcher = KeyFetcher(context, UUIDS.WIDEVINE_UUID, licenseManager, handler, null,
        MediaDrm(UUIDS.WIDEVINE_UUID), session)

    @After
    fun tearDown() {
        // Closed before the server stops.
        keyFetcher.close()
        server.stop(0)
    }

    private fun awaitResponse(): Response {
        // Fails the test if no key response arrives within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return response!!
    }

    @Test
    fun fetchKeysForInitData_takesMatchingSchemeToLicenseServer() {
        val widevine = byteArrayOf(1, 2, 3)
        // PlayReady is listed first, but only the Widevine entry matches the fetcher's scheme, so
        // the cache id is taken from widevine's bytes.
        keyFetcher.fetchKeysForInitData(VirtuosoDrmInitData(listOf(
            SchemeInitData(UUIDS.PLAYREADY_UUID, "video/mp4", byteArrayOf(9)),
            SchemeInitData(UUIDS.WIDEVINE_UUID, "video/mp4", widevine))))

        val r = awaitResponse()
        // Only one request reached the server, so the PlayReady entry sent nothing.
        assertEquals(1, received.size)
        assertEquals(KeyFetcher.cacheId(widevine), r.cacheId)
        assertSame(session, r.sessionId)
        assertNull(r.keySetId)
        assertNotNull(r.error)
        // Nothing was saved, because no key set id came back.
        assertTrue(saved.isEmpty())
    }

    @Test
    fun fetchKeyForSegment_parsesDownloadedCopyAndReportsRefusedLicence() {
        // The server now answers 403, so post throws.
        refuse = true
        val pssh = psshBox(byteArrayOf(4, 5))
        // The init segment carrying that PSSH is written to the cache directory, and downloaded
        // points at it, so the fetcher reads the box from the local copy.
        val file = File(context.cacheDir, "seg.mp4").apply { writeBytes(initSegment(pssh)) }
        val segment = fake<IEngVirtuosoFileSegment>("getRemotePath" to { url("seg.mp4") })
        val downloaded = fake<ISegment>("getDownloadStatus" to { 10 }, "getCurrentSize" to { 1.0 },
            "getFilePath" to { file.path })
        // Every remote URL maps to the one downloaded segment.
        val asset = fake<ISegmentedAsset>("getSegmentsWithRemoteUrl" to { listOf(downloaded) })

        keyFetcher.fetchKeyForSegment(segment, asset)

        val r = awaitResponse()
        assertEquals(1, received.size)
        // The cache id is computed over pssh exactly as built above.
        assertEquals(KeyFetcher.cacheId(pssh), r.cacheId)
        assertSame(segment, r.segment)
        assertTrue(r.error is IOException)
        // The refused licence is classed as an IO issue.
        assertEquals(KeyFetcher.FAILURE_CLASS_IO_ISSUE, r.errorClass)
    }

    @Test
    @Config(shadows = [DeviceMediaDrm::class])
    fun sessionProvisioner_takesDeviceRequestToLicenceManagerAndItsAnswerToTheDevice() {
        // Uses PlayReady here, with the DeviceMediaDrm shadow supplying the provisioning calls.
        val drm = MediaDrm(UUIDS.PLAYREADY_UUID)
        val provisioner = KeyFetcher.SessionProvisioner(context, UUIDS.PLAYREADY_UUID, licenseManager, drm, handler)
        provisioner.provision()
        // provision returns before the answer is installed, so the latch waits for onProvisioned.
        assertTrue(provisioned.await(10, TimeUnit.SECONDS))
        provisioner.close()
        // The server saw exactly one body, the device's request.
        assertArrayEquals(DeviceMediaDrm.REQUEST, received.single())
        // The server's answer reached the device unchanged.
        assertArrayEquals("licence".toByteArray(), Shadow.extract<DeviceMediaDrm>(drm).provisionResponse)
        // Provisioning never calls onKeyResponse.
        assertNull(response)
    }

    @Test
    fun unsupportedScheme_raisesUnsupportedDrmException() {
        assertThrows(UnsupportedDrmException::class.java) {
            // UUID(1, 2) names no supported scheme, so construction fails.
            KeyFetcher(context, UUID(1, 2), licenseManager, handler, null)
        }
    }

    @Test
    fun cacheId_isBase64WithoutWrap() {
        // Bytes 1, 2 and 3 form one Base64 group, "AQID".
        assertEquals("AQID", KeyFetcher.cacheId(byteArrayOf(1, 2, 3)))
        // 60 bytes give 20 groups of four, which is 80 characters with no line break, although 76
        // is the usual wrap width.
        assertEquals(80, KeyFetcher.cacheId(ByteArray(60))!!.length)
        // Null in gives null out.
        assertNull(KeyFetcher.cacheId(null))
    }

    @Test
    fun shouldRenew_onlyWhenAllowedAndDurationEndsWithinMargin() {
        fun session(vararg props: Pair<String, String>) =
            KeySessionData("id", null).apply { props.forEach { put(it.first, it.second) }; setLoaded() }

        // Without RenewAllowed nothing renews, even with zero time remaining.
        assertFalse(session("LicenseDurationRemaining" to "0").shouldRenew())
        // 600 s remaining falls outside the margin while 100 s falls inside, so the margin lies
        // between them.
        assertFalse(session("RenewAllowed" to "true", "LicenseDurationRemaining" to "600").shouldRenew())
        assertTrue(session("RenewAllowed" to "true", "LicenseDurationRemaining" to "100").shouldRenew())
        // A zero playback duration also triggers renewal.
        assertTrue(session("RenewAllowed" to "true", "PlaybackDurationRemaining" to "0").shouldRenew())
        // "TRUE" counts, so RenewAllowed is read without regard to case.
        val loaded = session("RenewAllowed" to "TRUE", "LicenseDurationRemaining" to "600")
        // Remaining time counts from setLoaded by the system clock: after 430 s, 600 - 430 = 170 s
        // remain, which falls within the margin.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(430))
        assertTrue(loaded.shouldRenew())
    }
}
