/*
 * Parses an HLS manifest from a buffered source into a list of segment entries, following variant
 * streams when the manifest is a master playlist. parse peeks ahead without consuming input to
 * choose between a media playlist and a multistream manifest. Media playlists go to
 * HlsManifestHashPlaylistParser. For multistream manifests, the first #EXT-X-STREAM-INF entry's
 * URI is fetched over HTTP, and the same choice is made on the response; a nested master playlist
 * is handed to a new instance of this class. segmentDuration stays 0 until parse has run.
 */
package com.briridor.common.internal.hlsparser

import com.briridor.common.manifestparsing.ManifestHashParser
import com.briridor.common.manifeststream.SegmentInfoBase
import com.briridor.common.utility.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import okio.BufferedSource
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlin.coroutines.coroutineContext
import kotlin.io.use

internal class HlsManifestHashParser(private val data: BufferedSource, private val sourceUrl: String) {
    /**
     * Parent directory of sourceUrl, used as the base for URIs starting with '/' and as the
     * default base for playlist parsing.
     */
    private val baseURL: String = ParserUtils.removeLastPathComponent(sourceUrl)

    /**
     * Taken from the playlist parser, or from the first segment when that leaves it at 0.
     */
    private var _segmentDuration: Int = 0

    val segmentDuration: Int
        get() = _segmentDuration

    @Throws(IllegalArgumentException::class)
    suspend fun parse(): List<SegmentInfoBase> {
        try {

            // first check to see what kind of manifest we're starting with, a playlist or multistream manifest

            var element: List<SegmentInfoBase>

            with(data) {
                // Peeking leaves data unconsumed, so whichever parser runs next still reads the
                // manifest from its start. Lines carrying neither tag are skipped, and if the
                // input ends first, playlist stays true.
                val peekSource = data.peek()
                var playlist = true
                var continueSearch = true
                while (continueSearch) {
                    peekSource.readUtf8Line()?.let {
                        if (it.startsWith("#EXT-X-STREAM-INF") || it.startsWith("#EXT-X-MEDIA:")) {
                            playlist = false
                            continueSearch = false
                        } else if (it.startsWith("#EXT-X-PLAYLIST-TYPE")) {
                            playlist = true
                            continueSearch = false
                        }
                    } ?: break
                }
                element = if (playlist) {
                    parsePlaylist(this)
                } else {
                    var streamElement: List<SegmentInfoBase> = emptyList()
                    var complete = false
                    // Unlike the peek above, this consumes data, so the next line parseMultiStream
                    // reads is the one after the stream tag. On end of input or cancellation
                    // without a match, the result is an empty list.
                    while (coroutineContext.isActive && !complete) {
                        readUtf8Line()?.let {
                            if (it.startsWith("#EXT-X-STREAM-INF")) {
                                streamElement = parseMultiStream(it, this)
                                complete = true
                            }
                        } ?: break
                    }
                    streamElement
                }
            }
            // A nested master playlist is parsed by another instance, so this one's duration stays
            // 0 and falls back to the first segment's duration converted with toInt.
            if (_segmentDuration == 0 && element.isNotEmpty()) {
                _segmentDuration = element[0].duration.toInt()
            }
            return element
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.Forest.d("Issue in manifest hash parser ${e.message}")
            throw IllegalArgumentException("Issue in manifest parser ${e.message}")
        }
    }

    /**
     * Create an [HlsManifestHashPlaylistParser] and get it to parse
     */
    private suspend fun parsePlaylist(source: BufferedSource, basePath: String = baseURL): List<SegmentInfoBase> {
        val parser = HlsManifestHashPlaylistParser(source, basePath)
        return parser.parse().also {
            // Copied only after parse returns, when the parser's duration has been set.
            _segmentDuration = parser.segmentDuration
        }
    }

    /**
     * Parse a multistream manifest. This involves fetching and processing the sub manifest
     * @param line - the line from the main manifest that contains information about the manifest
     * @param source - source of the main manifest
     */
    private suspend fun parseMultiStream(line: String, source: BufferedSource): List<SegmentInfoBase> {
        Logger.Forest.d("Calculating hash using manifest line: $line")
        // The line following #EXT-X-STREAM-INF is taken as the variant's URI.
        var subManifestUrl = source.readUtf8Line()
        if (subManifestUrl == null) {
            throw IllegalStateException("Video stream with invalid manifest uri")
        } else {
            subManifestUrl = normalizeURI(subManifestUrl)

            with(URL(subManifestUrl)) {
                val conn = ManifestHashParser.openConnection(this)
                val responseCode = conn.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Segments resolve against the variant URL's parent directory, or against the
                    // connection's connectedURL parent when that differs from the requested URL.
                    var url = ParserUtils.removeLastPathComponent(subManifestUrl)
                    conn.connectedURL?.let { urlVal ->
                        val urlString = urlVal.toString()
                        if (subManifestUrl != urlString) {
                            url = ParserUtils.removeLastPathComponent(urlString)
                        }
                    }
                    val subManifestSource = conn.source ?: throw IOException("Failed to get source from submanifest")
                    var playlist = true
                    var continueSearch = true
                    // use closes the response source once a result is returned or an exception
                    // escapes.
                    subManifestSource.use { bufferedSource ->
                        val peekSource = bufferedSource.peek()
                        while (continueSearch) {
                            peekSource.readUtf8Line()?.let {
                                if (it.startsWith("#EXT-X-STREAM-INF") || it.startsWith("#EXT-X-MEDIA:")) {
                                    playlist = false
                                    continueSearch = false
                                } else if (it.startsWith("#EXT-X-PLAYLIST-TYPE")) {
                                    playlist = true
                                    continueSearch = false
                                }
                            } ?: break
                        }

                        return if (playlist) {
                            parsePlaylist(bufferedSource, url)
                        } else {
                            // Passes the full URL, not its parent, because the nested instance
                            // derives its own baseURL from it.
                            processSecondaryManifest(bufferedSource, conn.connectedURL.toString())
                        }
                    }
                }
                // Any non-200 response ends here; the IOException is wrapped by parse.
                conn.source?.close()
                throw IOException("Could not open url: $subManifestUrl")
            }
        }
    }

    /**
     * The nested instance repeats the whole detection on the variant manifest; async is awaited at
     * once, so this runs as one sequential step.
     */
    private suspend fun processSecondaryManifest(bufferedSource: BufferedSource, sourceUrl: String): List<SegmentInfoBase> = coroutineScope {
        val parser = HlsManifestHashParser(bufferedSource, sourceUrl)
        async {
            parser.parse()
        }.await()
    }

    /**
     * If the URL passed in is not an absolute URL then we combine it with the base URL in order to
     * provide an absolute URL
     */
    fun normalizeURI(uri: String): String {
        var testUri = uri
        if (!uri.startsWith("http")) {
            val baseUrl = if (uri[0] != '/') {
                sourceUrl
            } else {
                baseURL
            }
            val base = URI(baseUrl)

            val tempUrl = if (base.port != 80 && base.port > 0) {
                base.scheme +
                        "://" +
                        base.host +
                        ':' +
                        base.port +
                        base.path
            } else {
                base.scheme +
                        "://" +
                        base.host +
                        base.path
            }
            val subBase = URI.create(tempUrl)
            testUri = subBase.resolve(uri).toString()
        } else {
            try {
                // Absolute URIs are only checked for parseability. If the check fails, curly
                // braces are percent-encoded, so {id} becomes %7Bid%7D, and the escaped string is
                // returned.
                URI.create(testUri)
            } catch (e: IllegalArgumentException) {
                try {
                    // escape curly braces so the URI can be parsed
                    testUri = testUri.replace("\\{".toRegex(), "%7B").replace("\\}".toRegex(), "%7D")
                    URI.create(testUri)
                } catch (e: IllegalArgumentException) {
                    throw IllegalArgumentException("URI cannot be parsed")
                }
            }
        }
        return testUri
    }
}
