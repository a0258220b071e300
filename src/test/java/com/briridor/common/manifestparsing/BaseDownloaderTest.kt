/*
 * Checks BaseDownloader against a loopback server that serves ten bytes at /file. It covers a
 * buffered GET, the length read by HEAD, the total read from a ranged GET's Content-Range, and an
 * IllegalStateException for a path no context serves.
 */
package com.briridor.common.manifestparsing

import com.briridor.common.internal.download.BaseDownloader
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseDownloaderTest {
    private val body = "0123456789".toByteArray()

    // HEAD answers with the length and ignores a Range, which is defined for GET alone; a GET with
    // a Range gets 206, a Content-Range and that byte.
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/file") { ex ->
            if (ex.requestMethod == "HEAD") {
                ex.responseHeaders.add("Content-Length", "${body.size}")
                // Length -1 sends no body, so the Content-Length header is added by hand.
                ex.sendResponseHeaders(200, -1)
            } else if (ex.requestHeaders.getFirst("Range") != null) {
                // The total after the slash, 10, is what getContentRange should return.
                ex.responseHeaders.add("Content-Range", "bytes 1-1/${body.size}")
                ex.sendResponseHeaders(206, 1)
                ex.responseBody.write(body, 1, 1)
            } else {
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.write(body)
            }
            ex.close()
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun downloadsAndReadsSizes() = runBlocking {
        val downloader = BaseDownloader(IODispatcher = Dispatchers.IO)
        // url is the HttpServer extension defined in ManifestHashParserTest.
        val file = server.url + "/file"
        downloader.downloadToBuffer(Request.Builder().url(file).build()).run {
            response.use { assertEquals("0123456789" to 10L, source.readUtf8() to expectedSize) }
        }
        assertEquals(10L, downloader.getContentLength(file))
        assertEquals(10L, downloader.getContentRange(file))
        assertThrows(IllegalStateException::class.java) {
            // /none matches no context, so the server answers 404.
            runBlocking { downloader.downloadToBuffer(Request.Builder().url(server.url + "/none").build()) }
        }
        // assertThrows returns the exception, so Unit makes runBlocking, and with it the test
        // method, return Unit as JUnit needs.
        Unit
    }
}
