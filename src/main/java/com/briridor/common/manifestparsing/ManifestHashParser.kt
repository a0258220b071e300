package com.briridor.common.manifestparsing

import android.net.TrafficStats
import com.briridor.common.Common
import com.briridor.common.internal.dashparser.DashManifestHashParser
import com.briridor.common.internal.hlsparser.HlsManifestHashParser
import com.briridor.common.manifeststream.SegmentInfoBase
import com.briridor.common.utility.CommonUtil
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlin.io.use
import okio.BufferedSource
import okio.buffer
import okio.source

/**
 * An internal parser that extracts segment details from multiple different types of manifest
 *
 * The segments can be obtained like so:
 *
 * ```
 * try
 * {
 *     val parser = ManifestHashParser()
 *     parser.parseManifestForFirstVideoSegments(url)
 *     val firstSegs = parser.segments
 * }
 * catch (ex: IOException)
 * {
 *     // you should handle and/or report failures.
 * }
 * ```
 */
class ManifestHashParser {
    /**
     * The segments parsed from the manifest
     */
    var segments: List<SegmentInfoBase> = listOf()
        private set

    /**
     * The duration of the segments in the manifest
     */
    var segmentDuration: Int = 0
        private set


    /**
     * Parse the manifest at the given URL
     *
     * Download and parse data to find out information about the first segments on the index. The
     * results are made available through [segments] and [segmentDuration].
     *
     * The caller is responsible for ensuring that this is not called on the main UI thread. It is
     * a potentially long running network operation.
     *
     * @throws IOException if the URL is malformed, cannot be opened or its content cannot be read
     * @throws IllegalArgumentException if the manifest format is not recognised
     */
    suspend fun parseManifestForFirstVideoSegments(manifestUrl:String) {

        // A malformed URL surfaces as IOException, so callers only need to catch IOException and
        // IllegalArgumentException.
        try {
            val url = URL(manifestUrl)
            val connection = openConnection(url)
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                connection.source?.close()
                throw IOException("Could not open url: $manifestUrl")
            }
            // The source is null unless the response was 200 or 201; the elvis below turns that
            // into an IOException. The use block closes the stream after parsing or on failure.
            connection.source?.use { source ->

                // Peek the first line so the parser still reads the manifest from the start
                val peek = source.peek()
                // An empty body has no first line and fails as an IOException.
                val line = peek.readUtf8Line() ?: throw IOException()
                if (line.startsWith("#EXTM3U")) {
                    val parser = HlsManifestHashParser(source, manifestUrl)
                    segments = parser.parse()
                    segmentDuration = parser.segmentDuration

                } else if (line.contains("<?xml")) {
                    val parser = DashManifestHashParser(source, manifestUrl)
                    segments = parser.parse()
                    segmentDuration = parser.segmentDuration
                } else {
                    throw IllegalArgumentException("Unrecognised manifest format")
                }
            } ?: throw IOException("Could not read source from manifest")
        } catch (e: MalformedURLException) {
            throw IOException("Malformed URI: $manifestUrl")
        }
    }

    companion object {

        fun openConnection(url: URL, method: String? = null): ParserConnection {
            // Tags this thread's socket traffic for TrafficStats; the tag stays on the thread
            // after this returns.
            TrafficStats.setThreadStatsTag(Common.DOWNLOADER_THREAD_STATS_TAG)
            var conn = CommonUtil.Parser.getConnection(url) as HttpURLConnection
            if (method != null) {
                conn.requestMethod = method
            }
            // Reading the response code sends the request.
            var responseCode = conn.responseCode
            when (responseCode) {
                // Only 301 and 302 are followed here, once; other redirect codes are returned
                // unchanged.
                HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_MOVED_TEMP -> {
                    conn = CommonUtil.Parser.followHttpsRedirects(conn, null) as HttpURLConnection
                    responseCode = conn.responseCode
                }
            }
            var bufferedSource: BufferedSource? = null
            val errorCode = 0
            var connectedURL: URL? = null
            when (responseCode) {
                // The body is opened only for 200 or 201; for any other code the source and
                // connected URL stay null.
                HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED -> {
                    // After a redirect this can differ from the requested URL.
                    connectedURL = conn.url
                    val `is` = conn.inputStream
                    bufferedSource = `is`.source().buffer()
                }
            }
            return ParserConnection(responseCode, bufferedSource, conn, errorCode, connectedURL)
        }
    }
}
