package com.briridor.common.internal.dashparser

import com.briridor.common.manifeststream.ManifestType
import java.util.UUID

/**
 * Base class for representation type.
 * Represents the base class for manifest representation item.
 * Any object inheriting this type implement based on their manifest definition.
 */
open class DashRepresentationBase(
    val uuid: String = UUID.randomUUID().toString(),
    var manifestType: ManifestType = ManifestType.ManifestTypeBitrate,
    var attributes: Map<String, String> = emptyMap()) {

    internal var streamItem: SegmentBaseItem? = null

    /**
     * Missing bandwidth gives 0; a non-numeric value throws NumberFormatException.
     */
    val bandwidth: Int get() = attributes[DashConstants.BANDWIDTH]?.toInt() ?: 0

    /**
     * Throws when the id attribute is absent; uuid, by contrast, is random per instance.
     */
    val originalId: String get() = attributes[DashConstants.ID]?: throw IllegalStateException("Representation without ID")


}
