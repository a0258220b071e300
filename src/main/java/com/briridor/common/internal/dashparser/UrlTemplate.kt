/*
 * Expands DASH SegmentTemplate URLs. compile keeps the template string, and buildUri replaces each
 * $…$ identifier matched by one regex in a single left-to-right pass.
 */
package com.briridor.common.internal.dashparser

import com.briridor.common.internal.dashparser.DashConstants.BANDWIDTH_PARAM
import com.briridor.common.internal.dashparser.DashConstants.NUMBER
import com.briridor.common.internal.dashparser.DashConstants.REPRESENTATION_ID
import com.briridor.common.internal.dashparser.DashConstants.TIME
import java.util.Locale

/**
 * A SegmentTemplate URL: $RepresentationID$, $Number$, $Bandwidth$ and $Time$ (the last three with
 * an optional %0Nd width) are substituted and $$ gives a literal '$'.
 */
class UrlTemplate private constructor(private val template: String) {

    fun buildUri(representationId: String, segmentNumber: Long, bandwidth: Int, time: Long): String =
        IDENTIFIER.replace(template) {
            // For example, a NUMBER identifier with width %05d and segmentNumber 42 becomes
            // "00042". Replacement text is inserted literally, so a '$' inside representationId is
            // kept.
            val format = it.groupValues[2].ifEmpty { DashConstants.DEFAULT_FORMAT_TAG }
            when (it.groupValues[1]) {
                "" -> "$"
                REPRESENTATION_ID -> representationId
                NUMBER -> String.format(Locale.US, format, segmentNumber)
                BANDWIDTH_PARAM -> String.format(Locale.US, format, bandwidth)
                else -> String.format(Locale.US, format, time)
            }
        }

    companion object {
        /**
         * Group 1 is the identifier; it is optional, so $$ matches with it empty. Group 2 is an
         * optional %0Nd width that is passed to String.format.
         */
        private val IDENTIFIER = Regex("\\$($REPRESENTATION_ID|$NUMBER|$BANDWIDTH_PARAM|$TIME)?(%0\\d+d)?\\$")

        fun compile(template: String) = UrlTemplate(template)
    }
}
