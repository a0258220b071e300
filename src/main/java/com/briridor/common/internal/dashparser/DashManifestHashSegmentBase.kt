/*
 * Builds one level of a nested manifest tree in which each node inherits from its parent. The mime
 * type and manifest type default to the parent's values, attributes are merged with the child's
 * values winning, and a segment item is copied down from the parent or grandparent. The init block
 * reads the parent's already-merged attributes and stream item, so a parent must be fully
 * constructed before its children.
 */
package com.briridor.common.internal.dashparser

import com.briridor.common.manifeststream.ManifestType
import com.briridor.common.manifeststream.SegmentInfoBase
import com.briridor.common.utility.Logger

internal data class DashManifestHashSegmentBase
constructor(
    var baseUrl: String,
    var streamItem: SegmentBaseItem? = null,
    var representation: DashRepresentationBase? = null,
    var parent: DashManifestHashSegmentBase? = null,
    var mimeType: String? = parent?.mimeType,
    var manifestType: ManifestType = parent?.manifestType ?: ManifestType.ManifestTypeBitrate,
    var attributes: MutableMap<String, String> = mutableMapOf()) {

    init {
        parent?.let {
            val allKeys = attributes.keys + it.attributes.keys
            // Keys come from both maps and the child's value wins, e.g. child {id=a} with parent
            // {id=p, bandwidth=5} gives {id=a, bandwidth=5}.
            attributes = allKeys.associate { key ->
                key to if(attributes[key] != null) attributes[key]!! else (it.attributes[key] ?: "")
            }.toMutableMap()

            // The parent is applied before the grandparent, so the nearer stream item takes
            // precedence; only two levels are walked, and the grandparent only when the parent has no item.
            it.streamItem?.let {
                copyParentStreamDetails(it)
            }

            if (it.streamItem == null) it.parent?.let {
                it.streamItem?.let {
                    copyParentStreamDetails(it)
                }
            }
        }
    }

    // With no item of its own, the child gets a copy built with the constructor matching the
    // parent item's runtime type.
    private fun copyParentStreamDetails(si:SegmentBaseItem){
        if (streamItem == null) {
            streamItem = when(si) {
                is SegmentTemplateItem -> SegmentTemplateItem(si)
                is SegmentListItem -> SegmentListItem(si)
                else -> SegmentBaseItem(si)
            }
        }
        else {
            // special case for SegmentListItem: the parent's segments are appended after the child's
            if (streamItem is SegmentListItem && si is SegmentListItem) {
                val segmentList = streamItem as SegmentListItem
                // Appended segments are numbered after the child's own, so with 3 child segments
                // the parent's first becomes index 3.
                var idx = segmentList.segments.size
                segmentList.segments.addAll(si.segments.map {
                    SegmentInfoBase(idx++, it.segmentUrl, it.duration, it.byteRangeStart, it.byteRangeLength)
                })
            }
            else {
                // Any other pairing keeps the child's item unchanged.
                Logger.Forest.w("Child stream item overrides a parent stream item in the dash manifest")
            }
        }
    }
}
