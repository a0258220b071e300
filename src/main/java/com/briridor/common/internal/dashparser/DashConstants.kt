/*
 * Names the elements, attributes and template identifiers that dash manifest parsing looks up,
 * plus one time constant; the object holds no state or behavior.
 */
package com.briridor.common.internal.dashparser

/*
 * Element, attribute and template names used when parsing dash manifests
 */
object DashConstants
{
    // Equals Long.MIN_VALUE + 1, so it never collides with an ordinary non-negative millisecond
    // time.
    const val TIME_UNSET = -0x7fffffffffffffffL

    const val PERIOD = "Period"
    const val ADAPTATION_SET = "AdaptationSet"
    const val REPRESENTATION = "Representation"
    const val BASE_URL = "BaseURL"
    const val SEGMENT_BASE = "SegmentBase"
    const val SEGMENT_TEMPLATE = "SegmentTemplate"
    const val SEGMENT_TIMELINE = "SegmentTimeline"
    const val SEGMENT_LIST = "SegmentList"
    const val SEGMENT_URL = "SegmentURL"
    const val INITIALIZATION = "Initialization"
    const val CONTENT_PROTECTION = "ContentProtection"
    const val SUPPLEMENTAL_PROPERTY = "SupplementalProperty"

    const val MPD_DURATION = "mediaPresentationDuration"

    // building URLS
    const val MEDIA = "media"
    const val MEDIA_RANGE = "mediaRange"
    const val SOURCE_URL = "sourceURL"
    const val RANGE = "range"
    const val INITIALIZATION_TEMPLATE = "initialization"

    // attribute names
    const val ID = "id"
    const val MIMETYPE = "mimeType"
    const val CODECS = "codecs"
    const val WIDTH = "width"
    const val HEIGHT = "height"
    const val BANDWIDTH = "bandwidth"
    const val LANGUAGE = "lang"
    const val PERIOD_START = "start"
    const val PERIOD_DURATION = "duration"
    const val TIMESCALE = "timescale"

    // timeline
    const val TIMELINE_SEGMENT = "S"
    // Attribute names read on each S timeline element; in the DASH format r counts how many extra
    // times that segment repeats.
    const val TIMELINE_TIME = "t"
    const val TIMELINE_DURATION = "d"
    const val TIMELINE_REPEAT = "r"

    // templates
    const val REPRESENTATION_ID = "RepresentationID"
    const val NUMBER = "Number"
    const val START_NUMBER = "startNumber"
    const val BANDWIDTH_PARAM = "Bandwidth"
    const val TIME = "Time"
    // The Kotlin escapes make this the two-character text $$.
    const val ESCAPED_DOLLAR = "\$\$"
    // A width of 1 adds no padding, so String.format with this tag prints a number as its plain
    // digits, for example 7 as 7.
    const val DEFAULT_FORMAT_TAG = "%01d"

    // lc
    const val DASH_LC = "NDdjM2RmODMtYzky"
}
