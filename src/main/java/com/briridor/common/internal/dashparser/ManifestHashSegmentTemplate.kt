/*
 * Adapts the template segment generator so that each generated media segment URL is appended
 * straight to a list the caller owns. Initialization segments are dropped. The list is shared, so
 * generating adds to whatever entries it already holds.
 */
package com.briridor.common.internal.dashparser

import com.briridor.common.manifeststream.ManifestType
import com.briridor.common.manifeststream.SegmentInfoBase

internal class ManifestHashSegmentTemplate constructor(val segments: MutableList<SegmentInfoBase>, manifestType: ManifestType, basePathUrl: String, mediaTemplate: UrlTemplate, initializationTemplate: UrlTemplate? = null, timeline: List<SegmentTimelineElement>? = null, startNumber: Long = 1, duration: Long = -9223372036854775807L, timescale: Long = 1
) : SegmentTemplate(manifestType, basePathUrl, mediaTemplate, initializationTemplate, timeline, startNumber, duration, timescale) {

    override fun addMediaInitializationSegment(index: Int, segmentUrl: String, encryption: Boolean, video: Boolean, mediaInitializationSection: Boolean
    ) {
        // Initialization segments are not collected here
    }

    override fun addSegment(index: Int, segmentUrl: String, encryption: Boolean, video: Boolean) {
        // The third argument is always 0.0f, and the encryption and video flags are not recorded.
        segments.add(SegmentInfoBase(index, segmentUrl, 0.0f))
    }
}
