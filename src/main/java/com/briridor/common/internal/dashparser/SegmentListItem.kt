/*
 * Describes a segment list. It reuses the base item's fields and copy logic, but leaves its
 * segments list untouched when asked to populate it.
 */
package com.briridor.common.internal.dashparser

import com.briridor.common.manifeststream.ManifestType

internal class SegmentListItem(
    sourceUrl: String,
    manifestType: ManifestType,
    attributes: Map<String, String>,
    basePathUrl: String) : SegmentBaseItem(sourceUrl, manifestType, attributes, basePathUrl)
{

    constructor(copy: SegmentListItem) :
            this(sourceUrl = copy.sourceUrl.drop(0),
                manifestType = copy.manifestType,
                attributes = copy.attributes.toMap(),
                basePathUrl = copy.basePathUrl.drop(0)) {
        // Timing fields are copied here because the primary constructor takes only the base
        // fields.
        internalCopy(copy)
    }

    override fun populateSegments(representation: DashRepresentationBase, periodDuration: Long) {
        // Segment lists add no segments here
    }
}
