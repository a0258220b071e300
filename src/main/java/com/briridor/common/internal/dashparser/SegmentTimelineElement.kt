/*
 * One timeline entry, holding a segment's start time and duration.
 */
package com.briridor.common.internal.dashparser

data class SegmentTimelineElement(val startTime: Long, val duration: Long)
