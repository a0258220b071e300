/*
 * Runs ManifestHashParser on HLS and DASH manifests served from loopback. Each test compares every
 * segment's index, its URL with the server prefix removed, its range start and its range length,
 * plus the segment duration. HLS indices start at 0 and DASH indices at 1, and -1 marks a segment
 * with no byte range. serve and the url extension are shared with BaseDownloaderTest.
 */
package com.briridor.common.manifestparsing

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Serves the given bodies by path on a loopback port chosen at run time; others get 404. */
private fun serve(vararg routes: Pair<String, String>): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // One context at the root catches every path, and the route is matched on the exact path.
        createContext("/") { ex ->
            val body = routes.toMap()[ex.requestURI.path]?.toByteArray()
            // Length -1 with a 404 sends an empty body.
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            ex.responseBody.use { if (body != null) it.write(body) }
        }
        start()
    }

/**
 * Uses the bound address in numeric form, so URLs need no name lookup.
 */
internal val HttpServer.url get() = "http://${address.address.hostAddress}:${address.port}"

@RunWith(RobolectricTestRunner::class)
class ManifestHashParserTest {
    /**
     * Only the latest server is kept: parse stops the previous one and stop handles the last.
     */
    private var server: HttpServer? = null

    @After
    fun stop() {
        server?.stop(0)
    }

    /** Parses [path] from a server holding [routes]; gives (index, url, start, length) per segment and the duration. */
    private fun parse(path: String, vararg routes: Pair<String, String>): Pair<List<List<Any>>, Int> {
        val s = serve(*routes).also { server?.stop(0); server = it }
        val parser = ManifestHashParser()
        runBlocking { parser.parseManifestForFirstVideoSegments(s.url + path) }
        // removePrefix leaves absolute URLs on other hosts whole.
        return parser.segments.map { listOf(it.index, it.segmentUrl.removePrefix(s.url), it.byteRangeStart, it.byteRangeLength) } to
            parser.segmentDuration
    }

    @Test
    fun hlsMediaPlaylistGivesSegmentsResolvedAgainstThePlaylist() {
        // seg0.ts resolves against the playlist's directory, /abs/seg1.ts against the server root,
        // and the third URL is already absolute. The duration is the TARGETDURATION, 6.
        val playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:6.0,\nseg0.ts\n" +
            "#EXTINF:5.5,\n#EXT-X-BYTERANGE:1000@2000\n/abs/seg1.ts\n#EXTINF:4,\nhttp://cdn.invalid/seg2.ts\n#EXT-X-ENDLIST\n"
        assertEquals(
            listOf(listOf(0, "/hls/seg0.ts", -1, -1), listOf(1, "/abs/seg1.ts", 2000, 1000), listOf(2, "http://cdn.invalid/seg2.ts", -1, -1)) to 6,
            parse("/hls/media.m3u8", "/hls/media.m3u8" to playlist)
        )
        // A byte range given by its length alone follows on from the previous one.
        val ranges = "#EXTM3U\n#EXTINF:6,\n#EXT-X-BYTERANGE:1000@0\nall.ts\n#EXTINF:6,\n#EXT-X-BYTERANGE:1000\nall.ts\n" +
            "#EXTINF:3,\n#EXT-X-BYTERANGE:500\nall.ts\n#EXT-X-ENDLIST\n"
        // Starts follow on from each other: 0, then 0 + 1000 = 1000, then 1000 + 1000 = 2000.
        assertEquals(listOf(listOf(0, "/hls/all.ts", 0, 1000), listOf(1, "/hls/all.ts", 1000, 1000), listOf(2, "/hls/all.ts", 2000, 500)),
            parse("/hls/ranges.m3u8", "/hls/ranges.m3u8" to ranges).first)
    }

    @Test
    fun hlsMasterPlaylistFollowsTheFirstVariant() {
        // The high variant is served but empty, so following it would give no segments.
        val master = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=1600000\nhigh/index.m3u8\n"
        // No TARGETDURATION: the duration is that of the first EXTINF.
        val low = "#EXTM3U\n#EXTINF:4.2,\na.ts\n#EXTINF:4.2,\nb.ts\n"
        // 4.2 comes back as the Int 4.
        assertEquals(
            listOf(listOf(0, "/m/low/a.ts", -1, -1), listOf(1, "/m/low/b.ts", -1, -1)) to 4,
            parse("/m/master.m3u8", "/m/master.m3u8" to master, "/m/low/index.m3u8" to low, "/m/high/index.m3u8" to "#EXTM3U\n")
        )
    }

    /**
     * The audio set comes first, so the video set must be picked by its mime type, not its
     * position.
     */
    private fun mpd(duration: String, video: String) = """<?xml version="1.0" encoding="UTF-8"?>
<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="$duration">
  <Period>
    <AdaptationSet mimeType="audio/mp4">
      <Representation id="a1" bandwidth="64000"><BaseURL>audio.mp4</BaseURL><SegmentBase indexRange="0-99"/></Representation>
    </AdaptationSet>
    <AdaptationSet mimeType="video/mp4">
$video
    </AdaptationSet>
  </Period>
</MPD>
"""

    @Test
    fun dashGivesTheFirstVideoRepresentationForEachAddressingForm() {
        val segmentBase = """<Representation id="v1" bandwidth="500000"><BaseURL>video.mp4</BaseURL>
          <SegmentBase indexRange="100-199"><Initialization range="0-99"/></SegmentBase></Representation>"""
        // SegmentBase gives one whole-file segment with no range, and the duration is the
        // presentation's 8 s.
        assertEquals(listOf(listOf(1, "/d/video.mp4", -1, -1)) to 8, parse("/d/a.mpd", "/d/a.mpd" to mpd("PT8S", segmentBase)))

        val segmentList = """<Representation id="v1" bandwidth="500000"><SegmentList>
          <Initialization sourceURL="init.mp4"/><SegmentURL media="s1.m4s"/><SegmentURL media="s2.m4s" mediaRange="100-199"/>
          </SegmentList></Representation>"""
        // The Initialization entry gives no segment. mediaRange 100-199 is inclusive, so start is
        // 100 and length is 100, and 8 s over two segments gives 4.
        assertEquals(
            listOf(listOf(1, "/d/s1.m4s", -1, -1), listOf(2, "/d/s2.m4s", 100, 100)) to 4,
            parse("/d/a.mpd", "/d/a.mpd" to mpd("PT8S", segmentList))
        )

        // A duration of 180000 at timescale 90000 is 2 s, so PT6S holds 3 segments. %03d pads the
        // number to 001, and only the first representation, v1, is used.
        val template = """<SegmentTemplate timescale="90000" duration="180000" media="${'$'}RepresentationID${'$'}/${'$'}Number%03d${'$'}.m4s" initialization="${'$'}RepresentationID${'$'}/init.mp4"/>
          <Representation id="v1" bandwidth="500000"/><Representation id="v2" bandwidth="900000"/>"""
        assertEquals(
            (1..3).map { listOf(it, "/d/v1/00$it.m4s", -1, -1) } to 2,
            parse("/d/a.mpd", "/d/a.mpd" to mpd("PT6S", template))
        )

        // t=0, d=180000, r=2 gives three segments, at 0, 180000 and 360000. The next S has no t
        // and follows at 540000, making four in all, named by the 500000 bandwidth.
        val timeline = """<SegmentTemplate timescale="90000" media="${'$'}Bandwidth${'$'}/${'$'}Time${'$'}.m4s">
          <SegmentTimeline><S t="0" d="180000" r="2"/><S d="180000"/></SegmentTimeline></SegmentTemplate>
          <Representation id="v1" bandwidth="500000"/>"""
        assertEquals(
            (0..3).map { listOf(it + 1, "/d/500000/${it * 180000}.m4s", -1, -1) } to 2,
            parse("/d/a.mpd", "/d/a.mpd" to mpd("PT8S", timeline))
        )
    }

    @Test
    fun dashTemplateTakesTheTimescaleOfItsSetAndAnOpenEndedTimelineRunsToThePeriodsEnd() {
        // The timescale comes from the set's template, and the duration and media from the
        // representation's: 180000 / 90000 = 2 s, so PT6S gives 3 segments.
        val inherited = """<SegmentTemplate timescale="90000"></SegmentTemplate>
          <Representation id="v1" bandwidth="500000"><SegmentTemplate duration="180000" media="${'$'}Number${'$'}.m4s"/></Representation>"""
        assertEquals((1..3).map { listOf(it, "/d/$it.m4s", -1, -1) } to 2, parse("/d/a.mpd", "/d/a.mpd" to mpd("PT6S", inherited)))

        // r=-1 repeats up to the period's end: 8 s / 2 s = 4 segments, at 0 through 540000.
        val openEnded = """<SegmentTemplate timescale="90000" media="${'$'}Time${'$'}.m4s">
          <SegmentTimeline><S t="0" d="180000" r="-1"/></SegmentTimeline></SegmentTemplate>
          <Representation id="v1" bandwidth="500000"/>"""
        assertEquals((0..3).map { listOf(it + 1, "/d/${it * 180000}.m4s", -1, -1) } to 2, parse("/d/a.mpd", "/d/a.mpd" to mpd("PT8S", openEnded)))
    }

    @Test
    fun unrecognisedOrMissingManifestFails() {
        // A body that is neither a playlist nor an MPD is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { parse("/x", "/x" to "hello\n") }
        // A 404 for the manifest surfaces as IOException.
        assertThrows(IOException::class.java) { parse("/missing", "/x" to "hello\n") }
    }
}
