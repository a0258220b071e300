/*
 * Tag prefixes, attribute group names and key-method values shared by the HLS parsers. Tag strings
 * are compared with startsWith, so where one tag is a prefix of another the longer tag must be
 * tested first: "#EXT-X-MEDIA" also matches "#EXT-X-MEDIA-SEQUENCE" and "#EXT-X-MEDIA-TIME" lines.
 */
package com.briridor.common.internal.hlsparser

internal object M3u8Constants {
    const val URI_TAG = "URI_TAG"

    /**
     * COMMENT_PREFIX, EX_PREFIX and OTHER_EXT_X are prefixes of every tag below that starts with
     * them, so a catch-all check against them has to come after the specific tag checks.
     */
    const val COMMENT_PREFIX = "#"
    const val EX_PREFIX = "#EXT"
    const val EXTM3U = "#EXTM3U"
    const val EXTINF = "#EXTINF"
    const val EXT_X_MAP = "#EXT-X-MAP"
    const val EXT_X_TARGET_DURATION = "#EXT-X-TARGETDURATION"
    const val EXT_X_MEDIA_SEQUENCE = "#EXT-X-MEDIA-SEQUENCE"
    const val EXT_X_KEY = "#EXT-X-KEY"
    const val EXT_X_PROGRAM_DATE_TIME = "#EXT-X-PROGRAM-DATE-TIME"
    const val EXT_X_ALLOW_CACHE = "#EXT-X-ALLOW-CACHE"
    const val EXT_X_STREAM_INF = "#EXT-X-STREAM-INF"
    const val EXT_X_ENDLIST = "#EXT-X-ENDLIST"
    const val EXT_X_VERSION = "#EXT-X-VERSION"
    const val EXT_X_PLAYLIST_TYPE = "#EXT-X-PLAYLIST-TYPE"
    const val EXT_X_MEDIA = "#EXT-X-MEDIA"
    const val EXT_X_MEDIA_TIME = "#EXT-X-MEDIA-TIME"
    const val EXT_X_IFRAME_STREAM_INF = "#EXT-X-I-FRAME-STREAM-INF"
    const val EXT_X_DISCONTINUITY = "#EXT-X-DISCONTINUITY"
    const val EXT_X_BITRATE = "#EXT-X-BITRATE"
    const val EXT_X_BYTERANGE = "#EXT-X-BYTERANGE"
    // generic tag for all others.
    const val OTHER_EXT_X = "#EXT-X"

    // #EXT-X-STREAM-INF Group Names.
    const val BANDWIDTH_GROUP = "bandwidth"
    /**
     * These group names are lower case, unlike the upper-case attribute names written in the
     * playlist, so they are not matched against the raw attribute text.
     */
    const val PROGRAM_ID_GROUP = "program-id"
    const val CODECS_GROUP = "codecs"
    const val RESOLUTION_GROUP = "resolution"
    const val SUBTITLES_GROUP = "subtitles"
    const val AUDIO_GROUP = "audio"
    const val VIDEO_GROUP = "video"
    const val CC_GROUP = "closed-captions"
    const val AVG_BANDWIDTH_GROUP = "average-bandwidth"
    /**
     * Several names share a value: NAME_GROUP and MEDIA_NAME are both "name", and IFRAME_BANDWIDTH
     * equals BANDWIDTH_GROUP.
     */
    const val NAME_GROUP = "name"
    const val VIDEO_RANGE = "video-range"
    const val FRAME_RATE = "frame-rate"

    // #EXT-X-MEDIA Group Names.
    const val MEDIA_TYPE = "type"
    const val MEDIA_GROUP_ID = "group-id"
    const val MEDIA_NAME = "name"
    const val MEDIA_AUTOSELECT = "autoselect"
    const val MEDIA_DEFAULT = "default"
    const val MEDIA_FORCED = "forced"
    const val MEDIA_LANGUAGE = "language"
    const val MEDIA_URI = "uri"
    const val MEDIA_INSTREAM_ID = "instream-id"
    const val MEDIA_ASSOC_LANG = "assoc-language"
    const val MEDIA_CHARACTERISTICS = "characteristics"
    const val MEDIA_CHANNELS = "channels"

    // #EXT-X-I-FRAME-STREAM-INF Group Names.
    const val IFRAME_BANDWIDTH = "bandwidth"
    const val IFRAME_AVG_BANDWIDTH = "average-bandwidth"
    const val IFRAME_RESOLUTION = "resolution"
    const val IFRAME_CC = "closed-captions"
    const val IFRAME_CODECS = "codecs"
    const val IFRAME_URI = "uri"

    // Value of #EXT-X-KEY row method.
    const val METHOD_NONE = "NONE"
    /**
     * These values match the alternatives accepted by M3u8ConstantPatterns.EXT_KEY_METHOD.
     */
    const val METHOD_AES_128 = "AES-128"
    const val METHOD_SAMPLE_AES = "SAMPLE-AES"
    const val METHOD_SAMPLE_AES_CENC = "SAMPLE-AES-CENC"
    const val METHOD_SAMPLE_AES_CTR = "SAMPLE-AES-CTR"

    // #EXT-X-KEY Group Names.
    const val KEY_METHOD = "METHOD"
    /**
     * Key attribute names keep the upper-case spelling used in the tag, as in the literal prefixes
     * of the EXT_KEY_* patterns.
     */
    const val KEY_IV = "IV"
    const val KEY_URI = "URI"
    const val KEY_ID = "KEYID"
    const val KEY_FORMAT = "KEYFORMAT"
    const val KEY_FORMAT_VERSIONS = "KEYFORMATVERSIONS"

    // support #EXT-X-MAP
    const val MAP_URI = "uri"
    /**
     * Name for the BYTERANGE attribute of EXT-X-MAP, whose value form EXT_ATTR_BYTERANGE captures.
     */
    const val MAP_BYTERANGE = "byterange"

    const val HLS_LC = "Mi00YWEzLWI5N2UtZ"

}
