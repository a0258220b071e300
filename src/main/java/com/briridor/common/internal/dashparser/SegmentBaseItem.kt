/*
 * Holds one segment descriptor's source URL, base path, attributes and timing fields, and fills a
 * mutable segments list when asked. Subclasses override populateSegments to generate segments
 * another way. The copy constructor rebuilds the base fields first and then calls internalCopy to
 * carry over the timing fields.
 */
package com.briridor.common.internal.dashparser

import com.briridor.common.manifeststream.ManifestType
import com.briridor.common.manifeststream.SegmentInfoBase

internal open class SegmentBaseItem constructor(
    sourceUrl: String,
    manifestType: ManifestType,
    attributes: Map<String, String>,
    basePathUrl: String,
    var timeline: MutableList<SegmentTimelineElement>? = null,
    var startNumber: Long = 1,
    var duration: Long = -9223372036854775807L,
    var timescale: Long = 1
) {
    val sourceUrl: String = sourceUrl
    val basePathUrl: String = basePathUrl
    var manifestType: ManifestType = manifestType
        set(value) { field = value}
    val segments = mutableListOf<SegmentInfoBase>()
    var attributes: Map<String, String> = attributes
    /**
     * Read once at construction, so assigning a new attributes map later does not change it.
     */
    val language: String = attributes["lang"] ?: "Unknown"

    constructor(copy: SegmentBaseItem) :
            this(sourceUrl = copy.sourceUrl.drop(0),
                manifestType = copy.manifestType,
                attributes = copy.attributes.toMap(),
                basePathUrl = copy.basePathUrl.drop(0)) {
        internalCopy(copy)
    }

    internal fun internalCopy(copy: SegmentBaseItem) {
        // A new list is made so that edits to the copy's timeline do not reach the source's list.
        timeline = copy.timeline?.let{it.toMutableList()}
        startNumber= copy.startNumber
        duration = copy.duration
        timescale = copy.timescale
    }

    open fun populateSegments(representation: DashRepresentationBase, periodDuration: Long) {

        // By default there is one segment, numbered 1, that points at the base path itself.
        segments.add(SegmentInfoBase(1, basePathUrl, 0.0f))
    }


    fun updateManifestType(manifestType: ManifestType) {
        this.manifestType = manifestType
    }
}
