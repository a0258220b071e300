package com.briridor.common.internal.dashparser

import com.briridor.common.internal.hlsparser.ParserUtils
import com.briridor.common.manifeststream.ManifestType
import java.math.RoundingMode

/**
 * A representation of a dash manifest segment template descriptor
 */
abstract class SegmentTemplate(
    val manifestType: ManifestType,
    val basePathUrl: String,
    val mediaTemplate: UrlTemplate,
    val initializationTemplate: UrlTemplate? = null,
    val timeline: List<SegmentTimelineElement>? = null,
    val startNumber: Long = 1,
    val duration: Long = -9223372036854775807L,
    val timescale: Long = 1, ) {

    abstract fun addMediaInitializationSegment(index: Int, segmentUrl: String, encryption: Boolean = false, video: Boolean = false, mediaInitializationSection: Boolean = false)
    abstract fun addSegment(index: Int, segmentUrl: String, encryption: Boolean = false, video: Boolean = false)


    /**
     * Populates the segments from this segment template and hands them to addSegment.
     * @param representation The representation containing the segment info items.
     * @param periodDuration The period duration in milliseconds
     */
    fun populateSegments(representation: DashRepresentationBase, periodDuration: Long) {
        // The unset sentinel passes through msToUs unchanged, so getSegmentCount can still
        // recognise it.
        val periodDurationUs = msToUs(periodDuration)

        // Initialisation info
        getInitializationUrl(representation)?.let {
            addMediaInitializationSegment(1,it, video = manifestType ==ManifestType.ManifestTypeBitrate, mediaInitializationSection = true)
        }

        // Add the Segments.
        val segmentCount = getSegmentCount(periodDurationUs)
        // Indices always start at 1 whatever startNumber is. For example, startNumber 5 with 3
        // segments requests numbers 5..7 with indices 1..3.
        var segmentCounter = 1
        val firstSegmentNum = startNumber
        // For a count of -1 the range end falls below its start, so the loop adds nothing. A count
        // of 0 also adds nothing.
        val lastSegmentNum = firstSegmentNum + segmentCount - 1
        for (j in firstSegmentNum..lastSegmentNum) {
            addSegment(
                index = segmentCounter,
                segmentUrl = getSegmentUrl(representation, j),
                encryption = false,
                video = manifestType ==ManifestType.ManifestTypeBitrate)
            segmentCounter ++
        }
    }


    /**
     * Retrieves the initialization url for this SegmentTemplate
     * @param representation The representation needed to build the initialization url
     * @return The initialization url
     */
    fun getInitializationUrl(representation: DashRepresentationBase): String? {
        // Built with segment number 0 and time 0. A result that does not start with "http" is
        // resolved against basePathUrl.
        return initializationTemplate?.let { usedInitializationTemplate ->
            var initializationUri = usedInitializationTemplate.buildUri(
                representationId = representation.originalId,
                segmentNumber = 0,
                bandwidth = representation.bandwidth,
                time = 0
            )
            // The path can be a relative url, so it is resolved against the base path
            if(!initializationUri.startsWith("http")) {
                initializationUri = ParserUtils.uriFromBaseAndPath(basePathUrl, initializationUri)
            }
            return initializationUri
        }
    }

    /**
     * Determines the segment uri for a specific sequence number.
     * stitching the relative url with the manifest.
     * @param representation The representation to build the url from
     * @param sequenceNumber  The segment number
     * @return The segment url
     */
    fun getSegmentUrl(representation: DashRepresentationBase, sequenceNumber: Long): String {
        // With a timeline, the offset from startNumber indexes it, so sequenceNumber must stay
        // within startNumber..startNumber+size-1. Without one, time is offset times duration:
        // startNumber 1, duration 4000 and sequence 3 give 8000.
        val time = (timeline?.let {
            it[(sequenceNumber - startNumber).toInt()].startTime
        } ?: (sequenceNumber - startNumber) * duration)

        var mediaUri = mediaTemplate.buildUri(
            representationId = representation.originalId,
            segmentNumber = sequenceNumber,
            bandwidth = representation.bandwidth,
            time = time
        )

        // The "http" prefix check also matches "https"; anything else is treated as relative.
        if (!mediaUri.startsWith("http")) {
            mediaUri = ParserUtils.uriFromBaseAndPath(basePathUrl, mediaUri)
        }
        return mediaUri
    }

    /**
     * Retrieves the number of segments a representation or single segment descriptor holds.
     * @param periodDurationUs
     * @return The segment count
     */
    fun getSegmentCount(periodDurationUs: Long): Long {
        // A timeline fixes the count at its element count, regardless of the period duration.
        return if (timeline != null) {
            timeline.size.toLong()
        } else if (periodDurationUs != -9223372036854775807L) {
            val segmentDuration = duration
            // -1 means the count is unknown, and populateSegments then adds no segments.
            if (segmentDuration <= 0L || timescale <= 0L || periodDurationUs < 0L) {
                return -1L
            }
            // The count is ceiling(periodUs × timescale / (duration × 1,000,000)), computed in
            // BigInteger so the products cannot overflow Long. For example, 10,000,000 µs with
            // timescale 1000 and duration 4000 gives 2.5, which rounds up to 3.
            val durationInMicro = periodDurationUs.toBigInteger() * timescale.toBigInteger()
            val dmdur = segmentDuration.toBigInteger() * 1000000L.toBigInteger()
            return durationInMicro.toBigDecimal().divide(dmdur.toBigDecimal(), 0, RoundingMode.CEILING).toBigIntegerExact().toLong()
        } else {
            -1L
        }
    }

    companion object {
        fun msToUs(timeMs: Long): Long {
            // The sentinel is returned as is, because multiplying it by 1000 would overflow.
            return if (timeMs == -9223372036854775807L) {
                timeMs
            } else {
                timeMs * 1000
            }
        }
    }
}
