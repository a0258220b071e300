/*
 * Round-trips HLS tag lines through the M3u8ParserUtils builders and parsers and reads EXTINF and
 * BYTERANGE values. It also checks that attribute names parse the same way under a Turkish default
 * locale.
 */
package com.briridor.common.manifestparsing

import com.briridor.common.internal.hlsparser.M3u8ParserUtils
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class M3u8ParserUtilsTest {
    @Test
    fun tagLinesReadBackWhatIsBuilt() {
        assertEquals(9.009f, M3u8ParserUtils.parseExtInfDuration("#EXTINF:9.009,intro"))
        // The pair is (offset, length): 1024@2048 gives 2048 to 1024, and without @ the offset is
        // 0.
        assertEquals(2048 to 1024, M3u8ParserUtils.parseByteRangeLine("#EXT-X-BYTERANGE:1024@2048"))
        assertEquals(0 to 1024, M3u8ParserUtils.parseByteRangeLine("#EXT-X-BYTERANGE:1024"))

        // Media and stream attributes come back with lower-case names, while the key attributes
        // below keep upper case. The eleven-attribute line below has a STABLE-RENDITION-ID that
        // the expected map leaves out.
        val media = mapOf("type" to "AUDIO", "group-id" to "aud", "name" to "English", "language" to "en",
            "default" to "YES", "autoselect" to "YES", "uri" to "audio/en.m3u8")
        assertEquals(media, M3u8ParserUtils.parseMediaInfLine(M3u8ParserUtils.buildMediaInfLine(media)))
        // A rendition with eleven attributes keeps its last one, the URI.
        assertEquals(media + mapOf("assoc-language" to "en-GB", "characteristics" to "public.accessibility.describes-video", "channels" to "2"),
            M3u8ParserUtils.parseMediaInfLine("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\"," +
                "ASSOC-LANGUAGE=\"en-GB\",STABLE-RENDITION-ID=\"en2\",DEFAULT=YES,AUTOSELECT=YES," +
                "CHARACTERISTICS=\"public.accessibility.describes-video\",CHANNELS=\"2\",URI=\"audio/en.m3u8\""))

        // program-id is included so the round trip covers it; without it the parser supplies "0",
        // as the Turkish test shows.
        val stream = mapOf("bandwidth" to "800000", "resolution" to "640x360", "codecs" to "avc1.4d401f,mp4a.40.2",
            "audio" to "aud", "frame-rate" to "29.970", "closed-captions" to "NONE", "program-id" to "1")
        assertEquals(stream, M3u8ParserUtils.parseStreamInfLine(M3u8ParserUtils.buildStreamInfLine(stream)))

        val key = mapOf("METHOD" to "SAMPLE-AES", "URI" to "skd://key?id=1", "IV" to "0x0123456789abcdef",
            "KEYFORMAT" to "com.apple.streamingkeydelivery", "KEYFORMATVERSIONS" to "1")
        assertEquals(key, M3u8ParserUtils.parseExtKeyLine(M3u8ParserUtils.buildExtKeyLine(key)))

        val map = mapOf("uri" to "init.mp4", "byterange" to "720@0")
        assertEquals(map, M3u8ParserUtils.parseExtXMapLine(M3u8ParserUtils.buildExtXMapLine(map)))
    }

    @Test
    fun attributeNamesParseOnADeviceWithTurkishCasing() {
        val default = Locale.getDefault()
        // Under Turkish rules, lower-casing "I" gives a dotless i, so a locale-sensitive
        // lower-case would turn BANDWIDTH into a key the expected map lacks.
        Locale.setDefault(Locale.forLanguageTag("tr-TR"))
        try {
            // program-id "0" appears even though the line has none.
            assertEquals(mapOf("bandwidth" to "800000", "codecs" to "avc1", "program-id" to "0"),
                M3u8ParserUtils.parseStreamInfLine("#EXT-X-STREAM-INF:BANDWIDTH=800000,CODECS=\"avc1\""))
            assertEquals(mapOf("type" to "AUDIO", "uri" to "en.m3u8"),
                M3u8ParserUtils.parseMediaInfLine("#EXT-X-MEDIA:TYPE=AUDIO,URI=\"en.m3u8\""))
        } finally {
            // Restored so that later tests in the same JVM see the original locale.
            Locale.setDefault(default)
        }
    }
}
