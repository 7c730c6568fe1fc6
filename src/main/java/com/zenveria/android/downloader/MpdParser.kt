/*
 * Reads a DASH MPD manifest with a pull parser and turns it into a flat list of URLs kept in
 * baseUrls. parse checks whether a Location element or the first Period comes first. With Location
 * it builds AdaptationSet, Representation, SegmentTemplate and Segment objects, then expands the
 * highest-bandwidth audio and video representations into an init URL and one URL per timeline
 * segment. Otherwise it only collects BaseURL texts inside the first Period. Results are read
 * through the getters after parse returns, and since nothing resets the fields, a further parse
 * call on one instance appends to the same list.
 */
package com.zenveria.android.downloader

import android.util.Xml
import com.zenveria.android.logger.Logger
import com.zenveria.android.utils.Utils
import java.io.IOException
import java.io.InputStream
import javax.annotation.WillClose
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

internal class MpdParser {

    /**
     * Set only by parseVODManifest and never reset, so it stays true on an instance once a
     * manifest with Location has been parsed.
     */
    private var isVOD = false
    /**
     * Text of the Location element; stays null for manifests that reach Period first.
     */
    private var location: String? = null
    /**
     * Shared output list: BaseURL texts on the Period path, or init and media segment URLs on the
     * Location path, in the order they are appended.
     */
    private val baseUrls = ArrayList<String>(2)

    companion object {
        private val L: Logger = Logger.getLogger(MpdParser::class.java)

        // MPD tags and attributes
        private const val PERIOD_TAG: String = "Period"
        private const val ADAPTATION_SET_TAG: String = "AdaptationSet"
        private const val REPRESENTATION_TAG: String = "Representation"
        private const val SEGMENT_TEMPLATE_TAG: String = "SegmentTemplate"
        private const val SEGMENT_TIMELINE_TAG: String = "SegmentTimeline"
        private const val LOCATION_TAG: String = "Location"

        private const val BASE_URL_TAG: String = "BaseURL"
        // Matched case-insensitively like every tag here, so both s and S elements count as
        // timeline entries.
        private const val SEGMENT_TAG: String = "S"

        private const val CONTENT_TYPE_ATTR: String = "contentType"
        private const val CONTENT_TYPE_VIDEO: String = "video"
        private const val CONTENT_TYPE_AUDIO: String = "audio"
        private const val CONTENT_TYPE_TEXT: String = "text"
        private const val ID_ATTR: String = "id"
        private const val BANDWIDTH_ATTR: String = "bandwidth"
        private const val INITIALIZATION_ATTR: String = "initialization"
        private const val MEDIA_ATTR: String = "media"
        private const val TIME_START_ATTR: String = "t"
        private const val DURATION_ATTR: String = "d"
        private const val REPEAT_ATTR: String = "r"
        private const val HEIGHT_ATTR: String = "height"
        private const val WIDTH_ATTR: String = "width"
    }

    /**
     * Parses the MPD and will close/release the input.
     * @param input the MPD manifest stream
     */
    @WillClose
    @Throws(IOException::class)
    fun parse(input: InputStream) {
        Utils.preventRunningOnMainThread()

        try {
            val parser = Xml.newPullParser()
            // With namespace processing off, parser.name is the raw tag name including any prefix,
            // so prefixed elements would not match these constants.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(input, null)
            parser.nextTag()

            // Check for Location tag
            while (!PERIOD_TAG.equals(parser.name, ignoreCase = true) &&
                !LOCATION_TAG.equals(parser.name, ignoreCase = true)) {
                // Reaching the document end becomes an XmlPullParserException, which the catch
                // below only logs, leaving the result fields as they were.
                if (parser.next() == XmlPullParser.END_DOCUMENT) {
                    throw XmlPullParserException("Period not found")
                }
            }

            if (LOCATION_TAG.equals(parser.name, ignoreCase = true)) {
                parseVODManifest(parser)
            } else {
                parseOldManifest(parser)
            }

        } catch (e: XmlPullParserException) {
            // Only XML errors are swallowed here; IOException and NumberFormatException from
            // attribute parsing reach the caller after the finally block closes the stream.
            L.e(e)
        } finally {
           // close the inputstream
            input.close()
        }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun parseVODManifest(parser: XmlPullParser) {
        isVOD = true
        // nextText leaves the parser on the Location end tag, and nextTag then moves to the
        // following start tag.
        location = parser.nextText()
        parser.nextTag()
        val adaptationSets = ArrayList<AdaptationSet>()
        // Runs until the first Period end tag; since parseAdaptationSet consumes up to its own end
        // tag, each AdaptationSet start is seen once.
        while (parser.next() != XmlPullParser.END_TAG || !PERIOD_TAG.equals(parser.name, ignoreCase = true)) {
            if (ADAPTATION_SET_TAG.equals(parser.name, ignoreCase = true)) {
                val adaptationSet = parseAdaptationSet(parser)
                adaptationSets.add(adaptationSet)
            }
        }
        for (adaptationSet in adaptationSets) {
            // Sets are expanded in document order, so URLs of earlier audio or video sets come
            // first; a null or other contentType matches no branch and adds nothing.
            when (adaptationSet.contentType) {
                CONTENT_TYPE_AUDIO -> addHighestQualityChunks(adaptationSet)
                CONTENT_TYPE_VIDEO -> addHighestQualityChunks(adaptationSet)
                CONTENT_TYPE_TEXT -> { }// do nothing
            }
        }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun parseOldManifest(parser: XmlPullParser) {
        // The do-while tests the current event first because parse leaves the parser already on
        // the Period start tag.
        do {
            if (parser.eventType == XmlPullParser.START_TAG && BASE_URL_TAG.equals(parser.name, ignoreCase = true)) {
                val baseUrl = parser.nextText()
                baseUrls.add(baseUrl)
            }
        } while (parser.next() != XmlPullParser.END_TAG || !PERIOD_TAG.equals(parser.name, ignoreCase = true))
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun parseAdaptationSet(parser: XmlPullParser): AdaptationSet {
        // Throws if the caller did not leave the parser on an AdaptationSet start tag.
        parser.require(XmlPullParser.START_TAG, null, ADAPTATION_SET_TAG)
        val contentType = parser.getAttributeValue(null, CONTENT_TYPE_ATTR)
        val adaptationSet = AdaptationSet(contentType)
        val representations: MutableList<Representation> = ArrayList()
        loop@ while (true) {
            if (parser.next() != XmlPullParser.END_TAG || !ADAPTATION_SET_TAG.equals(parser.name, ignoreCase = true)) {
                // Only Representation children are parsed; every other event inside the set is
                // stepped over.
                if (REPRESENTATION_TAG.equals(parser.name, ignoreCase = true)) {
                    val representation = parseRepresentation(parser)
                    representations.add(representation)
                }
            } else {
                break@loop
            }
        }
        adaptationSet.representations = representations
        return adaptationSet
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun parseRepresentation(parser: XmlPullParser): Representation {
        parser.require(XmlPullParser.START_TAG, null, REPRESENTATION_TAG)
        val heightString = parser.getAttributeValue(null, HEIGHT_ATTR)
        val widthString = parser.getAttributeValue(null, WIDTH_ATTR)
        val bandwidthString = parser.getAttributeValue(null, BANDWIDTH_ATTR)
        val id = parser.getAttributeValue(null, ID_ATTR)
        // height and width become null when absent; a present value that is not an integer makes
        // toInt throw NumberFormatException.
        val height = heightString?.toInt()
        val width = widthString?.toInt()
        val bandwidth = bandwidthString.toInt()
        val representation = Representation(height,width,bandwidth,id)

        loop@ while (true) {
            if (parser.next() != XmlPullParser.END_TAG || !REPRESENTATION_TAG.equals(parser.name, ignoreCase = true)) {
                // If several BaseURL or SegmentTemplate children appear, the last one read
                // replaces earlier ones.
                if (BASE_URL_TAG.equals(parser.name, ignoreCase = true)) {
                    representation.baseUrl = parser.nextText()
                }
                if (SEGMENT_TEMPLATE_TAG.equals(parser.name, ignoreCase = true))
                    representation.template = parseSegmentTemplate(parser)
            } else {
                break@loop
            }
        }
        return representation
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun parseSegmentTemplate(parser: XmlPullParser): SegmentTemplate {
        parser.require(XmlPullParser.START_TAG, null, SEGMENT_TEMPLATE_TAG)
        val media = parser.getAttributeValue(null, MEDIA_ATTR)
        val initialization = parser.getAttributeValue(null, INITIALIZATION_ATTR)
        val segmentTemplate = SegmentTemplate(media, initialization)

        loop@ while (true) {
            if (parser.next() != XmlPullParser.END_TAG || !SEGMENT_TEMPLATE_TAG.equals(parser.name, ignoreCase = true)) {
                if (SEGMENT_TIMELINE_TAG.equals(parser.name, ignoreCase = true)) {
                    val segments = ArrayList<Segment>()
                    while (true) {
                        if (parser.next() != XmlPullParser.END_TAG || !SEGMENT_TIMELINE_TAG.equals(parser.name, ignoreCase = true)) {
                            // Only S start tags are read; t and r may be absent, while d is always
                            // converted.
                            if (parser.eventType == XmlPullParser.START_TAG && SEGMENT_TAG.equals(parser.name, ignoreCase = true)) {
                                val startTime = parser.getAttributeValue(null, TIME_START_ATTR)
                                val duration = parser.getAttributeValue(null, DURATION_ATTR)
                                val repeat = parser.getAttributeValue(null, REPEAT_ATTR)

                                val timeStart = startTime?.toLong()
                                val durationVal = duration.toLong()
                                val repeatVal = repeat?.toInt()

                                val segment = Segment(timeStart,durationVal,repeatVal)

                                segments.add(segment)
                            }
                        } else {
                            break
                        }
                    }

                    // A later SegmentTimeline in the same template replaces this segment list.
                    segmentTemplate.segments = segments
                }
            } else {
                break@loop
            }
        }
        return segmentTemplate
    }

    private fun addHighestQualityChunks(adaptationSet: AdaptationSet) {
        var selectedChunk: Representation? = null
        // Only a strictly greater bandwidth replaces the choice, so ties keep the earlier one;
        // bandwidths 500, 900, 900 select the second.
        for (index in adaptationSet.representations.indices) {
            val representation = adaptationSet.representations[index]

            if (selectedChunk == null) {
                selectedChunk = representation
            } else if (selectedChunk.bandwidth < representation.bandwidth) {
                selectedChunk = representation
            }
        }

        if (selectedChunk != null) {
            // Init segment
            val initSegment = selectedChunk.template?.initialization
            if (initSegment != null) {
                val baseUrl = selectedChunk.baseUrl
                // Keeps baseUrl up to and including its last slash, so a/v/seg.mp4 gives a/v/;
                // with no slash lastIndexOf is -1 and the prefix is empty.
                val initDirectory = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1)
                // Only the first occurrence of the placeholder is replaced.
                val initUrl = initSegment.replaceFirst("\$RepresentationID\$", selectedChunk.id)
                baseUrls.add(initDirectory + initUrl)
            }

            // Media segments
            var startTime: Long = 0
            val mediaSegments: List<Segment>? = selectedChunk.template?.segments
            for (mediaSegment in mediaSegments.orEmpty()) {
                // An S with t resets the clock; one without t continues from the end of the
                // previous segment.
                startTime = mediaSegment.time ?: startTime
                var segmentCount = 0
                segmentCount += mediaSegment.repeat ?: 0
                // The range 0..r is inclusive, so one S emits r + 1 URLs: t=0, d=2000, r=2 gives
                // times 0, 2000 and 4000 and leaves startTime at 6000 for the next S.
                for (segmentNumber in 0..segmentCount) {
                    // Each URL is the representation's directory plus the media template with its
                    // first RepresentationID and Time placeholders filled in.
                    val data = selectedChunk.baseUrl.substring(0, selectedChunk.baseUrl.lastIndexOf('/') + 1)
                        .plus(selectedChunk.template?.media
                            ?.replaceFirst("\$RepresentationID\$", selectedChunk.id)
                            ?.replaceFirst("\$Time\$", java.lang.Long.toString(startTime)))
                    baseUrls.add(data)
                    startTime += mediaSegment.duration
                }
            }
        }
    }

    class AdaptationSet(var contentType: String?) {
        var representations: List<Representation> = emptyList()
    }

    /**
     * bandwidth is the only value used to rank representations; height and width are stored but
     * not read in this class.
     */
    class Representation(var height:Int?,var width:Int?,var bandwidth:Int,var id: String) {
        var baseUrl: String = ""
        var template: SegmentTemplate? = null
    }

    class SegmentTemplate (var media: String?, var initialization:String?) {
        var segments: List<Segment> = emptyList()
    }

    class Segment (var time: Long?, var duration: Long, var repeat: Int?)

    fun getLocation(): String? = location
    /**
     * Returns the internal list itself, so changes made by a caller affect the parser's state.
     */
    fun getBaseUrls(): ArrayList<String> = baseUrls
    fun isVOD(): Boolean = isVOD
}
