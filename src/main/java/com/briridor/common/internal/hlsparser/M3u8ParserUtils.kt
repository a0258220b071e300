package com.briridor.common.internal.hlsparser

import java.util.Locale

object M3u8ParserUtils {

    /**
     * Parse the extracted EXTINF line for duration
     * @param line the EXTINF line
     * @return float value of the seconds in the extinf line
     */
    fun parseExtInfDuration(line: String): Float {
        M3u8ConstantPatterns.EXTINF.find(line)?.run {
            return if (groups.size >= 2) {
                try {
                    // A duration that is not a number gives 0 instead of throwing.
                    groupValues[1].toFloat()
                } catch (ex: NumberFormatException) {
                    0f
                }
            } else 0f
        }
        return 0f
    }

    /**
     * Parses the EXT-X-MEDIA line for attributes
     * @param line the media line to parse
     * @return key/value pairs of available attributes
     */
    fun parseMediaInfLine(line: String): Map<String, String> {
        M3u8ConstantPatterns.EXT_X_MEDIA.find(line)?.run {
            // Each key group is assumed to be followed by its value group, so groups[index + 1]
            // holds that key's value. Group 0 is the whole match and never equals a key, so it is
            // dropped. Unlisted keys yield null and are left out. If a key repeats, toMap keeps
            // the last value.
            return groups.mapIndexedNotNull { index, item ->
                item?.run {
                    // Keys are lowercased so matching ignores case. The map keys stay lowercase,
                    // which is the form buildMediaInfLine expects.
                    val key = this.value.lowercase(Locale.ROOT)
                    when (key) {
                        "language",
                        "characteristics",
                        "assoc-language",
                        "instream-id",
                        "uri",
                        "name",
                        "group-id",
                        "channels" -> {
                            // Every double quote in the value is removed, not only the outer pair.
                            groups[index + 1]?.run {
                                key to this.value.trim()
                                    .replace("\"", "")
                            }
                        }
                        "forced",
                        "type",
                        "autoselect",
                        "default" -> {
                            // Enumerated values are kept exactly as captured, with no trim or
                            // quote removal.
                            groups[index + 1]?.run {
                                key to this.value
                            }
                        }
                        else -> {
                            null
                        }
                    }
                }
            }.toMap()
        }
        return HashMap<String, String>()
    }

    /**
     * Parses HLS master manifest #EXT-X-STREAM-INF line to get attributes of the sub stream variant
     * @param line the stream line
     * @return relevant attributes
     */
    fun parseStreamInfLine(line: String): Map<String, String> {
        M3u8ConstantPatterns.EXT_X_STREAM_INF.find(line)?.run {
            val t = groups.mapIndexedNotNull { index, item ->
                item?.run {
                    val key = this.value.lowercase(Locale.ROOT)
                    when (key) {
                        "bandwidth",
                        "resolution",
                        "video-range",
                        "program-id",
                        "average-bandwidth" -> {
                            groups[index + 1]?.run {
                                key to this.value.trim()
                            }
                        }
                        "codecs",
                        "frame-rate",
                        "name",
                        "audio",
                        "video",
                        "subtitles",
                        "closed-captions" -> {
                            groups[index + 1]?.run {
                                key to this.value.trim()
                                    .replace("\"", "")
                            }
                        }
                        else -> {
                            null
                        }
                    }
                }
            }.toMap()
            // The program id is optional; default it to 0 so it is always in the stream map.
            if (!t.containsKey("program-id"))
                // toMap returns a read-only Map, so it is copied before "program-id" is added.
                return t.toMutableMap().apply { put("program-id", "0") }
            return t
        }
        // A line that does not match yields an empty map with no "program-id" default.
        return HashMap<String, String>()
    }

    /**
     * Parses attributes in the HLS EXT-X-KEY line
     *
     * @param line the EXT-X-KEY line
     * @return Map of key attributes
     */
    fun parseExtKeyLine(line: String): Map<String, String> {
        //uri attribute is required for this whole line to be considered valid
        M3u8ConstantPatterns.EXT_KEY_URI.find(line)?.run {
            // The map holds nothing unless a URI is found, even when METHOD or IV are present.
            // Keys are uppercase, matching buildExtKeyLine.
            if (groups.size == 2) {
                val map = mutableMapOf<String, String>()
                M3u8ConstantPatterns.EXT_KEY_METHOD.find(line)?.apply {
                    if (groups.size == 2) {
                        map["METHOD"] = groupValues[1]
                    }
                }
                // This reads the URI match, because it sits outside the nested apply blocks.
                // Inside those blocks, groupValues refers to the inner match.
                map["URI"] = groupValues[1]
                M3u8ConstantPatterns.EXT_KEY_IV.find(line)?.apply {
                    if (groups.size == 2) {
                        map["IV"] = groupValues[1]
                    }
                }
                M3u8ConstantPatterns.EXT_KEY_ID.find(line)?.apply {
                    if (groups.size == 2) {
                        map["KEYID"] = groupValues[1]
                    }
                }
                M3u8ConstantPatterns.EXT_KEY_FORMATVERSIONS.find(line)?.apply {
                    if (groups.size == 2) {
                        map["KEYFORMATVERSIONS"] = groupValues[1]
                    }
                }
                M3u8ConstantPatterns.EXT_KEY_FORMAT.find(line)?.apply {
                    if (groups.size == 2) {
                        map["KEYFORMAT"] = groupValues[1]
                    }
                }
                return map
            }
        }
        return mutableMapOf()
    }


    /**
     * Parses HLS line #EXT-X-MAP to get the URI and Byterange
     * @param line the stream line
     * @return relevant attributes
     */
    fun parseExtXMapLine(line: String): Map<String, String> {
        // EXT-X-MAP reuses the EXT-X-KEY URI pattern. Keys are lowercase to match
        // buildExtXMapLine.
        M3u8ConstantPatterns.EXT_KEY_URI.find(line)?.run {
            if (groups.size == 2) {
                val map = mutableMapOf<String, String>()
                map["uri"] = groupValues[1]
                M3u8ConstantPatterns.EXT_ATTR_BYTERANGE.find(line)?.apply {
                    if (groups.size == 2) {
                        map["byterange"] = groupValues[1]
                    }
                }
                return map
            }
        }
        return mutableMapOf()
    }


    /**
     * Parses the EXT-X-BYTERANGE line for range information
     * @param line the byte range line to parse
     * @return integer pair where first=offset, second=length
     */
    fun parseByteRangeLine(line: String): Pair<Int, Int> {
        M3u8ConstantPatterns.EXT_BYTERANGE.find(line)?.apply {
            // A size of 2 means the whole match plus one captured group.
            return if (groupValues.size == 2) {
                val seq = groupValues[1].split("@")
                // Offset comes after '@' and length before it. "1000@200" gives Pair(200, 1000),
                // and "1000" gives Pair(0, 1000). toInt throws NumberFormatException for text that
                // is not a number or does not fit in Int.
                Pair(if (seq.size > 1) seq[1].toInt() else 0, seq[0].toInt())
            } else {
                // byte range tag without a captured value
                Pair(0, 0)
            }
        }
        // empty range
        return Pair(-1, -1)
    }

    /**
     * Converts a list of Media attribute lines to a string
     * @param properties media line attributes
     * @return string line
     */
    fun buildMediaInfLine(properties: Map<String, String>): String {
        // Only the listed lowercase keys are written. Others become "" and are filtered out.
        // Attribute order follows the map's iteration order. An empty map yields only
        // "#EXT-X-MEDIA:".
        return properties.map { entry ->
            val v: String = when (entry.key) {
                "language",
                "characteristics",
                "assoc-language",
                "instream-id",
                "uri",
                "name",
                "group-id",
                "channels" -> {
                    "${entry.key.uppercase()}=\"${entry.value}\""
                }
                "forced",
                "type",
                "autoselect",
                "default" -> {
                    "${entry.key.uppercase()}=${entry.value}"
                }
                else -> ""
            }
            v
        }.filter { it.isNotEmpty() }
            .joinToString(prefix = "#EXT-X-MEDIA:", separator = ",")
    }


    /**
     * Converts a list of Stream attribute line to a string
     * @param properties stream line attributes
     * @return string line
     */
    fun buildStreamInfLine(properties: Map<String, String>): String {
        // frame-rate is written unquoted here, although the parser strips quotes from it.
        return properties.map { entry ->
            val v: String = when (entry.key) {
                "bandwidth",
                "resolution",
                "frame-rate",
                "video-range",
                "program-id",
                "average-bandwidth" -> {
                    "${entry.key.uppercase()}=${entry.value}"
                }
                "codecs",
                "name",
                "audio",
                "video",
                "subtitles" -> {
                    "${entry.key.uppercase()}=\"${entry.value}\""
                }
                "closed-captions" -> {
                    // NONE is an enumerated value, so it is written unquoted. Any other value is a
                    // quoted group id.
                    if (entry.value == "NONE") {
                        "${entry.key.uppercase()}=${entry.value}"
                    } else {
                        "${entry.key.uppercase()}=\"${entry.value}\""
                    }
                }
                else -> ""
            }
            v
        }.filter { it.isNotEmpty() }
            .joinToString(prefix = "#EXT-X-STREAM-INF:", separator = ",")
    }

    /**
     * Converts a map of EXT-X-KEY attribute values to a string
     *
     * @param properties key attribute values
     * @return an EXT-X-KEY tag line
     */
    fun buildExtKeyLine(properties: Map<String, String>): String {
        // Keys must be uppercase here, unlike the media and stream builders, so uppercase() leaves
        // them unchanged.
        return properties.map {entry ->
            val v = when(entry.key) {
                "METHOD",
                "IV",
                "KEYID" -> {
                    "${entry.key.uppercase()}=${entry.value}"
                }
                "KEYFORMATVERSIONS",
                "URI",
                "KEYFORMAT" -> {
                    "${entry.key.uppercase()}=\"${entry.value}\""
                }
                else -> {""}
            }
            v
        }.filter { it.isNotEmpty() }.joinToString(prefix = "#EXT-X-KEY:", separator = ",")
    }


    /**
     * Converts a map of X-MAP attribute values to a string
     *
     * @param properties key attribute values
     * @return an EXT-X-MAP tag line
     */
    fun buildExtXMapLine(properties: Map<String, String>): String {
        // Both uri and byterange are written inside quotes.
        return properties.map {entry ->
            when(entry.key) {

                "uri",
                "byterange" -> {
                    "${entry.key.uppercase()}=\"${entry.value}\""
                }
                else -> {""}
            }
        }.filter { it.isNotEmpty() }.joinToString(prefix = "#EXT-X-MAP:", separator = ",")
    }
}
