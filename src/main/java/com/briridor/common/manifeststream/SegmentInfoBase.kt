package com.briridor.common.manifeststream

/**
 * Represents a single segment within a stream, including its basic properties.
 */
open class SegmentInfoBase(val index: Int, val segmentUrl: String, val duration: Float, var byteRangeStart: Int = -1, var byteRangeLength: Int = -1)
