/*
 * Compiled regular expressions that pull values out of HLS tag lines and attribute lists, such as
 * durations, sequence numbers, key attributes and byte ranges. Patterns starting with ^ expect the
 * tag at the start of the text. The key, byte-range and tagPattern-based patterns can match
 * anywhere in the text. Values come back in numbered capture groups, so callers depend on each
 * pattern's group layout.
 */
package com.briridor.common.internal.hlsparser

/**
 * Holds constant regex patterns used for manifest parsing
 */
internal object M3u8ConstantPatterns {
    /**
     * Allows spaces around the tag name and the colon, so "#EXT-X-TARGETDURATION : 10" still
     * matches.
     */
    private fun tagPattern(tagName: String) = "\\s*$tagName\\s*:\\s*"

    /**
     * Group 1 is the duration, either -1 or digits and dots, and it may be empty; groups 2 and 3
     * both hold the title after the comma, so "#EXTINF:9.009,Intro" gives "9.009" and "Intro".
     */
    val EXTINF: Regex = Regex("^#EXTINF\\s*:\\s*(-1|[0-9\\.]*)\\s*(?:,((.*)))?")
    /**
     * Each repeated block captures one NAME=VALUE pair. A quoted value may contain commas, while
     * an unquoted one stops at the first comma. The number of pairs captured is fixed by the
     * number of blocks; EXT-X-MEDIA has one for each of the fifteen attributes that the tag defines.
     */
    val EXT_X_MEDIA: Regex = Regex("^#EXT-X-MEDIA\\s*:\\s*([^=]*)[=](([\"][^\"]*[\"])|([^,]+))([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?")
    /**
     * Uses the same block layout as EXT_X_MEDIA: the first pair is groups 1 and 2, and optional
     * block k adds five groups, with its name at 5k+1 and its value, quotes kept, at 5k+2; block 1
     * is therefore groups 6 and 7.
     */
    val EXT_X_STREAM_INF: Regex = Regex("^#EXT-X-STREAM-INF\\s*:\\s*([^=]*)[=](([\"][^\"]*[\"])|([^,]+))([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?")
    /**
     * [0-9]* also matches an empty value, so a match does not guarantee a number in group 1.
     */
    val EXT_X_TARGET_DURATION: Regex = Regex(tagPattern("#EXT-X-TARGETDURATION") + "([0-9]*)")
    val EXT_X_MEDIA_SEQUENCE: Regex = Regex(tagPattern("#EXT-X-MEDIA-SEQUENCE") + "([0-9]*)")
    val EXT_X_MEDIA_TIME: Regex = Regex(tagPattern("#EXT-X-MEDIA-TIME") + "([0-9]*\\.[0-9]*)")
    val EXT_X_PROGRAM_DATE_TIME: String = tagPattern("#EXT-X-PROGRAM-DATE-TIME") + Regex("(.*)")
    /**
     * The method must be followed by a comma or the end of input, so "METHOD=AES-1280" does not
     * match.
     */
    val EXT_KEY_METHOD: Regex = Regex("METHOD=(NONE|AES-128|SAMPLE-AES|SAMPLE-AES-CENC|SAMPLE-AES-CTR)\\s*(?:,|$)")
    /**
     * The lazy .+? stops at the first closing quote and needs at least one character.
     */
    val EXT_KEY_URI: Regex = Regex("URI=\"(.+?)\"")
    /**
     * Inside the class '.' and '*' are literal, so the value stops at a comma, period or asterisk:
     * "IV=0x1A2B,METHOD=NONE" gives "0x1A2B".
     */
    val EXT_KEY_IV: Regex = Regex("IV=([^,.*]+)")
    val EXT_KEY_ID: Regex = Regex("KEYID=([^,.*]+)")
    val EXT_KEY_FORMAT: Regex = Regex("KEYFORMAT=\"(.+?)\"")
    val EXT_KEY_FORMATVERSIONS: Regex = Regex("KEYFORMATVERSIONS=\"(.+?)\"")
    val EXT_BYTERANGE: Regex = Regex(":(\\d+(?:@\\d+)?)\\b")
    /**
     * Same value form as EXT_BYTERANGE, but for a quoted BYTERANGE attribute such as the one on
     * EXT-X-MAP.
     */
    val EXT_ATTR_BYTERANGE: Regex = Regex("BYTERANGE=\"(\\d+(?:@\\d+)?)\\b\"")
    val EXT_X_I_FRAME_STREAM_INF: Regex = Regex("^#EXT-X-I-FRAME-STREAM-INF\\s*:\\s*([^=]*)[=](([\"][^\"]*[\"])|([^,]+))([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?")


    private val possibleTimeFormats = arrayOf("yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX",
                                      "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                                      "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX")
}
