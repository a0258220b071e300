/*
 * Reads a DASH MPD from a buffered source with an XML pull parser and returns the media segments
 * of the first video Representation it can build, with that Representation's segment length in
 * whole seconds. parse walks the document and hands AdaptationSet, Representation, SegmentBase,
 * SegmentList and SegmentTemplate elements to helpers; each helper reads tokens up to its own end
 * tag, so the parser position is shared state. Inherited context travels in a chain of
 * DashManifestHashSegmentBase nodes and in the fields baseUrl, currentPeriod and
 * currentRepresentation. Once results is set, the loops in parse and parseAdaptationSet stop, so
 * segmentDuration is meaningful only after parse has returned.
 */
package com.briridor.common.internal.dashparser

import com.briridor.common.internal.exceptions.ParseException
import com.briridor.common.internal.hlsparser.ParserUtils
import com.briridor.common.manifeststream.ManifestType
import com.briridor.common.manifeststream.SegmentInfoBase
import com.briridor.common.utility.Logger
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.util.XmlPullParserUtil.getAttributeValue
import com.google.android.exoplayer2.util.XmlPullParserUtil.isEndTag
import com.google.android.exoplayer2.util.XmlPullParserUtil.isStartTag
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive
import okio.BufferedSource
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

internal class DashManifestHashParser(private val data: BufferedSource, private val sourceUrl: String) {

    companion object {
        /**
         * Attribute names copied from Period, AdaptationSet and Representation elements into their
         * attribute maps; a name the element does not carry is simply left out of the map.
         */
        val commonAttributes = listOf(
            "mimeType",
            "id",
            "codecs",
            "width",
            "height",
            "lang",
            "bandwidth",
            "startNumber",
            "timescale",
            "duration"
        )
    }

    private val xmlParserFactory: XmlPullParserFactory
    /**
     * Starts as the source URL minus its last path component and is replaced by an MPD-level
     * BaseURL. Nodes use it as the fallback when they have no parent base URL.
     */
    private var baseUrl = ""
    /**
     * Set by parseRepresentation and cleared once its stream item is finalized; the segment
     * parsers reuse it, or make a fresh DashRepresentationBase when it is null.
     */
    private var currentRepresentation: DashRepresentationBase? = null
    /**
     * Set by parsePeriodTiming at each Period start and cleared at the Period end, so BaseURL and
     * period durations fall back to MPD level outside a Period.
     */
    private var currentPeriod: DashPeriod? = null
    /**
     * Holds the segments of the first accepted video Representation; a non-null value ends the
     * parse and AdaptationSet loops early.
     */
    private var results: List<SegmentInfoBase>? = null
    /**
     * Written only when results is first set; it stays 0 until then.
     */
    private var _segmentDuration: Int = 0

    val segmentDuration: Int
        get() = _segmentDuration

    init {
        try {
            // A factory failure is rethrown as an unchecked RuntimeException, so constructing the
            // parser fails instead of parse failing later.
            xmlParserFactory = XmlPullParserFactory.newInstance()
        } catch (e: XmlPullParserException) {
            throw RuntimeException("Couldn't create XmlPullParserFactory instance: " + e.message)
        }

        baseUrl = ParserUtils.removeLastPathComponent(sourceUrl)
    }

    /**
     * Returns results when a video Representation was found; otherwise throws ParseException
     * carrying the message of any caught I/O, argument, state or XML error. NumberFormatException
     * from the toLong and toInt calls is an IllegalArgumentException and ends up here.
     */
    suspend fun parse(): List<SegmentInfoBase> {
        var errorMessage = ""
        try {
            val parser = xmlParserFactory.newPullParser()
            // A null encoding lets the pull parser detect the character set from the document
            // itself.
            parser.setInput(data.inputStream(), null)

            // next() skips prolog tokens such as comments and processing instructions, so the
            // first token it returns must be the root MPD start tag.
            if (parser.next() != XmlPullParser.START_TAG || "MPD" != parser.name) {
                throw ParseException("inputStream does not contain a valid media presentation description")
            }
            val mpdRoot = parser.name
            // Util.parseXsDuration yields milliseconds, so PT60S gives 60000; C.TIME_UNSET is used
            // when the attribute is absent.
            var xmlDuration = parseDuration(
                getAttributeValue(parser, "mediaPresentationDuration"),
                C.TIME_UNSET
            )
            // The default start of the next Period, which is the previous Period's start plus its
            // duration.
            var periodStartMs = 0L
            var parentSegment: DashManifestHashSegmentBase? = null

            do {
                // nextToken reports every token, including text and comments; only the start and
                // end tags matched below are acted on.
                parser.nextToken()
                if (isStartTag(parser, "BaseURL")) {
                    // absolute base URL could be present at MPD or Period level
                    val b = parseNextText(parser, "BaseURL")
                    // A BaseURL inside a Period goes to that Period; one outside any Period
                    // replaces the document-wide baseUrl.
                    if (currentPeriod != null) {
                        currentPeriod?.baseUrl = b
                    } else {
                        baseUrl = b
                    }
                } else if (isStartTag(parser, "AdaptationSet")) {
                    // AdaptationSet receives AS level attributes from Segmentbase that is normal to overwrite - so we need those at the representation level
                    parseAdaptationSet(parser, parentSegment)
                } else if (isStartTag(parser, "SegmentBase")) {
                    // Segment elements at MPD or Period level become the parent node that is
                    // passed to every later AdaptationSet, until another such element replaces it.
                    parentSegment = parseSegmentBase(parser, null)
                } else if (isStartTag(parser, "SegmentList")) {
                    parentSegment = parseSegmentList(parser, null)
                } else if (isStartTag(parser, "SegmentTemplate")) {
                    parentSegment = parseSegmentTemplate(parser, null)
                } else if (isStartTag(parser, "Period")) {
                    // With mediaPresentationDuration PT60S and a first Period that has no start or
                    // duration, that Period gets start 0 and duration 60000, and the next default
                    // start becomes 60000.
                    parsePeriodTiming(parser, periodStartMs, xmlDuration - periodStartMs)
                    val durationMs = if (currentPeriod != null) currentPeriod!!.durationMs else C.TIME_UNSET
                    val attributesMap = mutableMapOf<String, String>()
                    parseCommonAttributesToMap(parser, attributesMap)
                    currentPeriod?.attributes = attributesMap
                    // Once one Period has an unknown duration, later Periods have no default start
                    // either.
                    periodStartMs = if (durationMs == C.TIME_UNSET) {
                        C.TIME_UNSET
                    } else {
                        (currentPeriod?.startMs ?: 0L) + durationMs
                    }
                } else if (isEndTag(parser, "Period")) {
                    currentPeriod = null
                }

            } while (!(isEndTag(parser, mpdRoot) || !coroutineContext.isActive || results != null))
        } catch (ioe: IOException) {
            errorMessage = ioe.message.toString()
        } catch (iae: IllegalArgumentException) {
            errorMessage = iae.message.toString()
        } catch (ise: IllegalStateException) {
            errorMessage = ise.message.toString()
        } catch (xppe: XmlPullParserException) {
            errorMessage = xppe.message.toString()
        }

        if (results != null) {
            return results as List<SegmentInfoBase>
        }
        throw ParseException("No segments found: $errorMessage ")
    }

    /**
     * Builds a node from the AdaptationSet attributes and lets each Representation inherit it. A
     * segment element replaces the node, so Representations after it inherit that element's stream
     * data.
     */
    private suspend fun parseAdaptationSet(parser: XmlPullParser, segmentBaseParent: DashManifestHashSegmentBase?) {
        val attributesMap = mutableMapOf<String, String>()
        parseCommonAttributesToMap(parser, attributesMap)
        var parentSegment = DashManifestHashSegmentBase(
            baseUrl = segmentBaseParent?.baseUrl ?: baseUrl,
            attributes = attributesMap,
            parent = segmentBaseParent
        )

        // set manifest type
        val mj = parentSegment.attributes["mimeType"]
        // When the AdaptationSet names a mime type, anything other than video skips the whole
        // subtree. Without a mime type, each Representation decides for itself.
        mj?.let {
            val mn = streamTypeFromMime(it)
            parentSegment.mimeType = it
            parentSegment.manifestType = mn
            if (mn != ManifestType.ManifestTypeBitrate) {
                // right now we only want to accept videos for Dash playlists
                skipTag(parser)
                return
            }
        }

        do {
            parser.nextToken()
            if (isStartTag(parser, "Representation")) {
                parseRepresentation(parser, parentSegment)
            } else if (isStartTag(parser, "SegmentList")) {
                parentSegment = parseSegmentList(parser, parentSegment)
            } else if (isStartTag(parser, "SegmentTemplate")) {
                parentSegment = parseSegmentTemplate(parser, parentSegment)
            } else if (isStartTag(parser, "SegmentBase")) {
                // A SegmentBase here is chained to the MPD-level parent rather than to the
                // AdaptationSet node.
                parentSegment = parseSegmentBase(parser, segmentBaseParent)
            } else {
                // skipTag does nothing on tokens that are not start tags, so text and end tags
                // just advance the loop.
                skipTag(parser)
            }
        } while (!(isEndTag(parser, "AdaptationSet") || !coroutineContext.isActive || results != null))
    }

    /**
     * Builds the Representation's node, follows its BaseURL and segment children, and at the end
     * tag turns the gathered stream item into segments. Only a video Representation can set
     * results.
     */
    private suspend fun parseRepresentation(parser: XmlPullParser, segmentBaseParent: DashManifestHashSegmentBase?) {
        // set attributes for this level
        val attributesMap = mutableMapOf<String, String>()
        parseCommonAttributesToMap(parser, attributesMap)
        // Segment parsers invoked before this point, such as a SegmentBase at AdaptationSet level,
        // may already have created the shared representation; it is reused so their stream item
        // stays attached.
        val representation = currentRepresentation ?: DashRepresentationBase()
        currentRepresentation = representation
        var parentSegment = DashManifestHashSegmentBase(
            baseUrl = segmentBaseParent?.baseUrl ?: baseUrl,
            attributes = attributesMap,
            representation = currentRepresentation,
            parent = segmentBaseParent
        )

        // set manifest type
        val mj = parentSegment.attributes["mimeType"]
        mj?.let {
            val mn = streamTypeFromMime(it)
            parentSegment.mimeType = it
            parentSegment.manifestType = mn
        }
        // The node's manifestType comes from the Representation's own mimeType when it has one;
        // otherwise it is whatever the node holds after construction.
        if (parentSegment.manifestType != ManifestType.ManifestTypeBitrate) {
            // right now we only want to accept videos for Dash playlists
            skipTag(parser)
            return
        }
        // A snapshot of the Representation's own attributes; it overwrites the stream item's
        // attributes when the item is finalized.
        representation.attributes = parentSegment.attributes.toMap()

        representation.manifestType = parentSegment.manifestType

        // Becomes true once a BaseURL child is seen. It lets a Representation with only a BaseURL
        // still produce a single-file stream item at its end tag.
        var dispatched = false

        do {
            parser.nextToken()
            if (isStartTag(parser, "BaseURL")) {
                dispatched = true
                val b = parseNextText(parser, "BaseURL")
                // A relative BaseURL is resolved against the inherited base; one starting with
                // http replaces it outright.
                parentSegment.baseUrl = normalizeSegmentUrl(b, parentSegment.baseUrl)
            } else if (isStartTag(parser, "SegmentList")) {
                parentSegment = parseSegmentList(parser, parentSegment)
            } else if (isStartTag(parser, "SegmentTemplate")) {
                parentSegment = parseSegmentTemplate(parser, parentSegment)
            } else if (isStartTag(parser, "SegmentBase")) {
                ParserUtils.lastPathComponent(parentSegment.baseUrl)
                parentSegment = parseSegmentBase(parser, parentSegment)
            } else if (isEndTag(parser, "Representation")) {
                // Only builds an item when no segment element produced one, so an explicit
                // SegmentBase, SegmentList or SegmentTemplate takes precedence.
                if (parentSegment.streamItem == null && dispatched) {
                    // paired with a base url, we just need the attributes from the adaptation set...
                    parentSegment.streamItem = SegmentBaseItem(
                        sourceUrl = parentSegment.baseUrl,
                        manifestType = representation.manifestType,
                        attributes = parentSegment.attributes,
                        basePathUrl = parentSegment.baseUrl
                    )
                }
            } else if (isStartTag(parser)) {
                skipTag(parser)
            } else {
                // Reached for text, whitespace and end tags of children that were already
                // consumed.
                Logger.d("Not processing " + parser.name + " tag")
            }
        } while (!(isEndTag(parser, "Representation") || !coroutineContext.isActive))

        // finalize the stream item collected for this representation
        parentSegment.streamItem?.let { found ->
            found.attributes = representation.attributes
            found.updateManifestType(representation.manifestType)
            found.populateSegments(representation, if (currentPeriod != null) currentPeriod!!.durationMs else C.TIME_UNSET)

            // Only the first video Representation to finish is kept; later ones are parsed but not
            // stored.
            if (found.manifestType == ManifestType.ManifestTypeBitrate && results == null) {
                results = found.segments
                // Without a per-segment duration, the period is spread evenly: 60000 ms over 30
                // segments gives 2000 with timescale 1000.
                if (found.duration == 0L || found.duration == C.TIME_UNSET) {
                    // set the segment duration to duration of period, if available; it is in ms, so its timescale is 1000
                    var dur = if (currentPeriod == null) C.TIME_UNSET else currentPeriod!!.durationMs
                    if (dur != C.TIME_UNSET) {
                        dur /= found.segments.size
                        found.duration = dur
                        found.timescale = 1000
                    }
                }
                // segment duration in seconds (timescale units over timescale), rounded up
                _segmentDuration = if (found.duration == C.TIME_UNSET) 0 else
                    BigDecimal(found.duration) .divide(BigDecimal(found.timescale), 0, RoundingMode.CEILING)
                        .toBigIntegerExact().toInt()
            }

            // Cleared so the next Representation starts with a fresh DashRepresentationBase.
            currentRepresentation = null
            return
        } ?: throw ParseException("Representation parsed with no Segment content")
    }

    private fun parseCommonAttributesToMap(
        parser: XmlPullParser,
        values: MutableMap<String, String>
    ) {
        for (s in commonAttributes) {
            val value = getAttributeValue(parser, s)
            if (value != null) {
                // A value already in the map under the same name is overwritten.
                values[s] = value
            }
        }
    }

    /**
     * Records a single-resource SegmentBaseItem on the current representation and skips all of the
     * element's children; its manifest type comes from the parent node, defaulting to video.
     */
    private suspend fun parseSegmentBase(parser: XmlPullParser, segmentBase: DashManifestHashSegmentBase?): DashManifestHashSegmentBase {
        val representationBase = currentRepresentation ?: DashRepresentationBase()
        val newBaseUrl = segmentBase?.baseUrl ?: baseUrl
        val streamItem = SegmentBaseItem(
            sourceUrl = "",
            manifestType = segmentBase?.manifestType ?: ManifestType.ManifestTypeBitrate,
            attributes = emptyMap(),
            basePathUrl = newBaseUrl
        )
        // Attached to the shared representation so that a Representation parsed later can pick it
        // up through currentRepresentation.
        representationBase.streamItem = streamItem

        do {
            parser.nextToken()
            // Each child start tag is skipped as a whole subtree, so the loop only stops on the
            // SegmentBase's own end tag.
            skipTag(parser)
        } while (!(isEndTag(parser, "SegmentBase") || !coroutineContext.isActive))

        return DashManifestHashSegmentBase(baseUrl, streamItem, representationBase, segmentBase)
    }

    /**
     * Collects SegmentURL children in document order and an optional SegmentTimeline into a
     * SegmentListItem; other children, such as Initialization, are skipped.
     */
    private suspend fun parseSegmentList(
        parser: XmlPullParser,
        segmentBase: DashManifestHashSegmentBase?
    ): DashManifestHashSegmentBase {
        val representationBase = currentRepresentation ?: DashRepresentationBase()
        val newBaseUrl = segmentBase?.baseUrl ?: baseUrl
        val streamItem = SegmentListItem(
            sourceUrl = newBaseUrl, manifestType = representationBase.manifestType, attributes = emptyMap(), basePathUrl = baseUrl
        )

        // Segment indexes run 1, 2, 3 and so on; a SegmentURL with neither a URL nor a range
        // yields null and does not use up an index.
        var segmentId = 1

        do {
            parser.nextToken()
            if (isStartTag(parser, "SegmentURL")) {
                parseMediaRangeUrl(parser, segmentId, false, newBaseUrl)?.let {
                    streamItem.segments.add(it)
                    ++segmentId
                }
            } else if (isStartTag(parser, "SegmentTimeline")) {
                val duration = if (currentPeriod != null) currentPeriod!!.durationMs else C.TIME_UNSET
                // The period duration is passed in milliseconds as the end time for entries with a
                // negative repeat count.
                val timeline = parseSegmentTimeline(parser, duration)
                streamItem.timeline = timeline
            } else if (isStartTag(parser)) {
                skipTag(parser)
            }
        } while (!(isEndTag(parser, "SegmentList") || !coroutineContext.isActive))
        return DashManifestHashSegmentBase(newBaseUrl, streamItem, representationBase, segmentBase)
    }

    /**
     * Turns a SegmentURL-style element into a SegmentInfoBase, reading media and mediaRange, or
     * sourceURL and range for an initialization segment. Returns null when the element has neither
     * a URL nor a range.
     */
    fun parseMediaRangeUrl(
        parser: XmlPullParser,
        segmentIndex: Int,
        initializationSegment: Boolean,
        baseUrl: String
    ): SegmentInfoBase? {
        val mediaId = if (initializationSegment) "sourceURL" else "media"
        val rangeId = if (initializationSegment) "range" else "mediaRange"
        var segmentPath = getAttributeValue(parser, mediaId)
        val rangeS = getAttributeValue(parser, rangeId)
        var byteStart = -1
        var byteLength = -1
        if (rangeS != null) {
            try {
                val result = rangeS.split("-").toTypedArray()
                if (result.size > 0) {
                    byteStart = result[0].toInt()
                    if (result.size > 1) {
                        // Ranges are inclusive: 0-999 gives start 0 and length 1000. A single
                        // number such as 500 gives start 500 and leaves the length at -1.
                        byteLength = result[1].toInt() - byteStart + 1 // inclusive
                    }
                }
            } catch (nfe: NumberFormatException) {
                Logger.w("Could not parse range defined in DASh manifest: $rangeS")
                // Any non-numeric part of the range, including an empty string, aborts the parse
                // with ParseException.
                throw ParseException("Failed to parse range in segment definition")
            }

        }
        if (byteStart >= 0 || byteLength >= 0) {
            if (segmentPath == null) {
                // A byte range without its own URL addresses the base URL itself.
                segmentPath = baseUrl
            }
        }
        if (segmentPath != null) {
            val seg = SegmentInfoBase(
                index = segmentIndex,
                segmentUrl = normalizeSegmentUrl(segmentPath, baseUrl),
                duration = 0f,
                byteRangeStart = byteStart,
                byteRangeLength = byteLength
            )
            return seg
        }
        return null
    }

    /**
     * Builds a SegmentTemplateItem from the media and initialization templates, duration,
     * timescale, startNumber and an optional SegmentTimeline. A template without media only
     * records its numeric attributes for later use.
     */
    private suspend fun parseSegmentTemplate(parser: XmlPullParser, segmentBase: DashManifestHashSegmentBase?): DashManifestHashSegmentBase {
        val newBaseUrl = segmentBase?.baseUrl ?: baseUrl
        var duration = getAttributeValue(parser, "duration")?.toLong() ?: C.TIME_UNSET
        // Falls back to the timescale in the parent node's attribute map, and then to
        // C.TIME_UNSET.
        var timescale = getAttributeValue(parser, "timescale")?.toLong()
            ?: (segmentBase?.attributes?.get("timescale")?.toLong() ?: C.TIME_UNSET)
        val startNumber = getAttributeValue(parser, "startNumber")?.toLong() ?: 1

        val mediaT = getAttributeValue(parser, "media")
        // A template without a media attribute produces a node with no stream item; its bandwidth,
        // startNumber, timescale and duration attributes stay available to whatever takes this
        // node as parent.
        if (mediaT == null) {
            // find any of the values we need in order to form up a file name
            // make sure we stop traversing for this bit
            val attr = mutableMapOf<String, String>()
            for (s in listOf("bandwidth", "startNumber", "timescale", "duration")) {
                val tmp = getAttributeValue(parser, s)
                if (tmp != null) {
                    attr[s] = tmp
                }
            }
            skipTag(parser)
            return DashManifestHashSegmentBase(
                baseUrl = baseUrl,
                representation = currentRepresentation ?: DashRepresentationBase(),
                parent = segmentBase,
                attributes = attr
            )
        }
        val media = UrlTemplate.compile(mediaT)

        // set manifest type if available
        segmentBase?.let {
            // Fills in the parent's mime type and manifest type only when they are not already
            // set.
            if (segmentBase.mimeType == null) {
                val mj = segmentBase.attributes["mimeType"]
                mj?.let {
                    val mn = streamTypeFromMime(it)
                    segmentBase.mimeType = it
                    segmentBase.manifestType = mn
                }
            }
        }

        val initT = getAttributeValue(parser, "initialization")
        val initialization = if (initT != null)UrlTemplate.compile(initT) else null
        // Inherited from the current representation; video is assumed when there is none.
        val streamType = currentRepresentation?.manifestType ?: ManifestType.ManifestTypeBitrate
        val streamItem = SegmentTemplateItem(
            sourceUrl = newBaseUrl, manifestType = streamType, attributes = emptyMap(),
            basePathUrl = baseUrl, mediaTemplate = media, initializationTemplate = initialization
        )
        streamItem.duration = duration
        streamItem.startNumber = startNumber
        streamItem.timescale = timescale
        do {
            parser.nextToken()
            if (isStartTag(parser, "SegmentTimeline")) {
                val periodDurationMs = if (currentPeriod != null) currentPeriod!!.durationMs else C.TIME_UNSET
                // The period end is converted from milliseconds to timescale units: 60000 ms at
                // timescale 90000 gives 5400000. The template duration is used when either value
                // is unknown.
                val timelineEnd = if (periodDurationMs == C.TIME_UNSET || timescale == C.TIME_UNSET) duration
                    else Util.scaleLargeTimestamp(periodDurationMs, timescale, 1000)
                val timeline = parseSegmentTimeline(parser, timelineEnd)
                streamItem.timeline = timeline
            } else if (isStartTag(parser)) {
                skipTag(parser)
            }

        } while (!(isEndTag(parser, "SegmentTemplate") || !coroutineContext.isActive))
        return DashManifestHashSegmentBase(
            baseUrl = baseUrl,
            streamItem = streamItem,
            representation = currentRepresentation ?: DashRepresentationBase(),
            parent = segmentBase
        )
    }

    /**
     * Expands the S children into one element per segment. Each S is written out only when the
     * next S or the end tag arrives, because a negative repeat count needs the following start
     * time.
     */
    suspend fun parseSegmentTimeline(parser: XmlPullParser, timelineDuration: Long): MutableList<SegmentTimelineElement> {
        val timeline = ArrayList<SegmentTimelineElement>()
        var startTime: Long = 0
        var duration = C.TIME_UNSET
        var repeatCount = 0
        var havePreviousTimelineElement = false
        do {
            parser.nextToken()
            if (isStartTag(parser, "S")) {
                val newStartTime = getAttributeValue(parser, "t")?.toLong() ?: C.TIME_UNSET

                // With S t=0 d=2000 r=2 followed by S d=1000, the first S is written here as
                // starts 0, 2000 and 4000, and the returned 6000 becomes the next start.
                if (havePreviousTimelineElement) {
                    startTime = addSegmentTimelineElementsToList(
                        timeline,
                        startTime,
                        duration,
                        newStartTime,
                        repeatCount
                    )
                }
                // An S without t continues directly from where the previous entry ended.
                if (newStartTime != C.TIME_UNSET) {
                    startTime = newStartTime
                }
                duration = getAttributeValue(parser, "d")?.toLong() ?: C.TIME_UNSET
                repeatCount = getAttributeValue(parser, "r")?.toInt() ?: 0
                havePreviousTimelineElement = true
            } else if (isStartTag(parser)) {
                skipTag(parser)
            }
        } while (!(isEndTag(parser, "SegmentTimeline") || !coroutineContext.isActive))
        if (havePreviousTimelineElement) {
            // The last S has no successor, so timelineDuration serves as its end time.
            addSegmentTimelineElementsToList(
                timeline,
                startTime,
                duration,
                timelineDuration,
                repeatCount
            )
        }
        return timeline
    }

    /**
     * Appends count elements of equal duration starting at startTime and returns the start time
     * just after the last one.
     */
    fun addSegmentTimelineElementsToList(
        list: MutableList<SegmentTimelineElement>,
        startTime: Long, elementDuration: Long, endTime: Long, elementRepeat: Int
    ): Long {
        var startT = startTime
        val count = if (elementRepeat >= 0) {
            elementRepeat + 1
        } else // Repeat count is negative, meaning that the segment takes until the next segment
        // start, or until the end of the period/timeline.
        {
            // For example, an end of 7000 with a start of 0 and duration 2000 gives ceil(3.5),
            // which is 4 elements at 0, 2000, 4000 and 6000.
            Util.ceilDivide(endTime - startTime, elementDuration).toInt()
        }

        for (i in 0 until count) {
            list.add(SegmentTimelineElement(startT, elementDuration))
            startT += elementDuration
        }
        return startT
    }

    /**
     * Replaces currentPeriod with the Period's start and duration in milliseconds; absent
     * attributes take the defaults computed by parse.
     */
    fun parsePeriodTiming(
        parser: XmlPullParser,
        defaultStart: Long,
        defaultDuration: Long
    ) {
        val startMs = getAttributeValue(parser, "start")
        val start = if (startMs != null) Util.parseXsDuration(startMs) else defaultStart
        val durationMs = parseDuration(getAttributeValue(parser, "duration"), defaultDuration)
        currentPeriod = DashPeriod(start, durationMs)
    }

    /**
     * Parses a time value attribute
     *
     * @param value The string value of the attribute to parse.
     * @param defaultTime The time to use if the attribute value is null.
     * @return The parsed attribute
     */
    private fun parseDuration(value: String?, defaultTime: Long): Long = if (value != null) {
        // Util.parseXsDuration returns milliseconds, for example PT1M30S gives 90000.
        Util.parseXsDuration(value)
    } else defaultTime

    /**
     * Matches on the mime type prefix only, so video/mp4 maps to ManifestTypeBitrate. A prefix
     * outside the four listed, such as text, aborts the parse with ParseException.
     */
    private fun streamTypeFromMime(mimeType: String): ManifestType {
        return when {
            mimeType.startsWith("audio") -> ManifestType.ManifestTypeAudio
            mimeType.startsWith("video") -> ManifestType.ManifestTypeBitrate
            mimeType.startsWith("subtitle") -> ManifestType.ManifestTypeCC
            mimeType.startsWith("application") -> ManifestType.ManifestTypeApplication
            else -> throw ParseException("Unrecognized media type in dash manifest: $mimeType")
        }
    }

    private fun normalizeSegmentUrl(url: String, baseUrl: String): String {
        // check to see if our base url has been completely replaced
        return if (!url.startsWith("http")) {
            ParserUtils.uriFromBaseAndPath(baseUrl, url)
        } else {
            url
        }
    }

    private fun cleanInternalSegmentUrl(url: String): String {
        return if (url.startsWith("http")) {
            ParserUtils.lastPathComponent(url)
        } else {
            url
        }
    }

    /**
     * Reads the text of the current element up to its end tag, skipping any child elements.
     */
    private fun parseNextText(parser: XmlPullParser, name: String): String {
        var text = ""
        do {
            // next() joins text and entity references into one TEXT token, so a plain URL arrives
            // whole; surrounding whitespace is not trimmed, and an empty element yields an empty
            // string.
            if (parser.next() == XmlPullParser.TEXT) text = parser.text else skipTag(parser)
        } while (!isEndTag(parser, name))
        return text
    }

    /**
     * On a start tag, moves past its whole subtree to the matching end tag; on any other token
     * does nothing.
     */
    private fun skipTag(parser: XmlPullParser) {
        if (!isStartTag(parser)) return
        // Depth counts open elements: for a start tag of a with a child b inside it, the start of
        // b makes 2, the end of b makes 1 and the end of a makes 0, leaving the parser on the end
        // of a for the caller's next token.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
            }
        }
    }
}
