/*
 * Describes a segment template and builds its segment URLs by passing its fields to a
 * ManifestHashSegmentTemplate, which appends into this item's own segments list. Each call to
 * populateSegments appends again rather than replacing. The copy constructor passes the timing
 * fields through, and internalCopy then gives the copy its own timeline list.
 */
package com.briridor.common.internal.dashparser

import com.briridor.common.manifeststream.ManifestType

internal class SegmentTemplateItem constructor(
             sourceUrl: String,
             manifestType: ManifestType,
             attributes: Map<String, String>,
             basePathUrl: String,
             val mediaTemplate: UrlTemplate,
             val initializationTemplate: UrlTemplate? = null,
             timeline: MutableList<SegmentTimelineElement>? = null,
             startNumber: Long = 1,
             duration: Long = -9223372036854775807L,
             timescale: Long = 1) : SegmentBaseItem(sourceUrl, manifestType, attributes, basePathUrl, timeline, startNumber, duration, timescale) {


    constructor(copy: SegmentTemplateItem) :
            this(sourceUrl = copy.sourceUrl.drop(0),
                manifestType = copy.manifestType,
                attributes = copy.attributes.toMap(),
                basePathUrl = copy.basePathUrl.drop(0),
                mediaTemplate = copy.mediaTemplate,
                initializationTemplate = copy.initializationTemplate,
                timeline = copy.timeline,
                startNumber = copy.startNumber,
                duration = copy.duration,
                timescale = copy.timescale) {
        internalCopy(copy)
    }
    override fun populateSegments(representation: DashRepresentationBase, periodDuration: Long) {
        // The generator shares the segments list, so its results land here. With a timeline, the
        // segment count is the timeline's size. Without one, the period in ms is turned into
        // microseconds and divided by duration/timescale, rounding up: 10000 ms with duration 4
        // and timescale 1 gives 3 segments. A count of -1 adds none.
        val generator = ManifestHashSegmentTemplate(
            segments = segments,
            manifestType = manifestType,
            basePathUrl = basePathUrl,
            mediaTemplate = mediaTemplate,
            initializationTemplate = initializationTemplate,
            timeline = timeline,
            startNumber = startNumber,
            duration = duration,
            timescale = timescale
        )

        generator.populateSegments(representation, periodDuration)
    }

}
