/*
 * Reads an HLS media playlist line by line and turns each EXTINF entry into a SegmentInfoBase with
 * an index, URL, duration and optional byte range. parse runs the loop and passes target-duration
 * lines to processSegmentDuration and EXTINF lines to processSegmentTag. processSegmentTag reads
 * ahead through the tag lines up to the segment's URI. Both helpers share the source's read
 * position and the growing segment list, so a byte range without an offset can continue from the
 * segment added before it.
 */
package com.briridor.common.internal.hlsparser

import com.briridor.common.manifeststream.SegmentInfoBase
import com.briridor.common.utility.Logger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive
import okio.BufferedSource

internal class HlsManifestHashPlaylistParser(private val data: BufferedSource, private val basePath: String) {
    /**
     * Whole number taken from the target-duration tag; it stays 0 if the playlist has none.
     */
    private var _segmentDuration = 0
    val _segments = mutableListOf<SegmentInfoBase>()
    private var segmentIndex = 0
    val segmentDuration
        get() = _segmentDuration
    val segments
        get() = _segments

    suspend fun parse(): List<SegmentInfoBase> {
        return try {
            while(coroutineContext.isActive) {
                // Lines are trimmed here but not inside processSegmentTag; end of input ends the
                // loop just as ENDLIST does, and the segments collected so far are returned.
                val line = data.readUtf8Line()?.trim() ?: break
                if (line.startsWith(M3u8Constants.EXT_X_ENDLIST)) {
                    break
                } else if (line.startsWith(M3u8Constants.EXT_X_TARGET_DURATION)) {
                    processSegmentDuration(line)
                } else if (line.startsWith(M3u8Constants.EXTINF)) {
                    processSegmentTag(line)
                }
            }
            segments
        } catch (e: Exception) {
            throw IllegalArgumentException("Parse failed: ${e.message}")
        }
    }


    fun processSegmentDuration(line: String) {
        // For "#EXT-X-TARGETDURATION:10" this gives "10"; a value like "10.5" fails toInt, and so
        // does a line with no colon, because the whole line is kept.
        val durationLine = line.substringAfter(":")
        _segmentDuration = try {
            durationLine.toInt()
        } catch (e: NumberFormatException) {
            Logger.d("Failed to parse duration: ${e.message}")
            throw IllegalArgumentException("EXT-X-TARGETDURATION missing duration value")
        }
    }

    suspend fun processSegmentTag(line: String) {
        val duration = M3u8ParserUtils.parseExtInfDuration(line)
        if (duration == 0f) {
            throw IllegalArgumentException("EXTINF missing duration")
        }
        var additionalLine = data.readUtf8Line() ?: throw IllegalStateException("Failed to parse playlist entry")
        // -1 in both fields marks a segment with no byte range.
        var byteRangeStart = -1
        var byteRangeLength = -1
        // Skips tag lines between EXTINF and the URI; the first line that is empty or has no
        // leading '#' ends the loop and is used as the URI.
        while (coroutineContext.isActive && additionalLine.isNotEmpty() && additionalLine.startsWith("#")) {
            if (additionalLine.startsWith(M3u8Constants.EXT_X_BYTERANGE)) {
                // Example: if the previous segment has start 0 and length 1000,
                // "#EXT-X-BYTERANGE:500" gives start 1000 and length 500.
                M3u8ParserUtils.parseByteRangeLine(additionalLine).let {
                    // A range with no offset starts at the byte after the previous segment's range.
                    byteRangeStart = if ('@' in additionalLine) it.first.toInt()
                        else _segments.lastOrNull()?.let { last -> last.byteRangeStart + last.byteRangeLength } ?: 0
                    byteRangeLength = it.second.toInt()
                }
            }
            additionalLine = data.readUtf8Line() ?: throw IllegalStateException("Failed to parse playlist entry")
        }
        // Lines beginning with "http" are kept as they are; anything else is resolved against
        // basePath.
        val segmentUrl = if (additionalLine.startsWith("http")) {
            additionalLine
        } else {
            ParserUtils.uriFromBaseAndPath(basePath, additionalLine)
        }
        val segmentInfo = SegmentInfoBase(index = segmentIndex, segmentUrl = segmentUrl, duration = duration, byteRangeStart = byteRangeStart, byteRangeLength = byteRangeLength)
        _segments.add(segmentInfo)
        // Indexes run 0, 1, 2 in the order the EXTINF entries appear.
        segmentIndex++
    }
}
