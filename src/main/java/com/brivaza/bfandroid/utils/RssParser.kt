/*
 * Parses an RSS document from a stream into a Channel holding the ttl and the list of Items, using
 * a pull parser with namespace processing off. parse moves to the root tag and hands control to
 * readFeed, which descends through readChannel, readItem and the element readers. Each reader
 * expects the parser on its START_TAG and returns with it on the matching END_TAG, and skip passes
 * over unknown elements. The date formatters and regexes are shared instance state, and
 * SimpleDateFormat is not thread-safe, so one instance should not parse on several threads at
 * once.
 */
package com.brivaza.bfandroid.utils

import android.net.Uri
import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RssParser {
    // RSS dates use English day and month names regardless of the device locale; the offset
    // after the GMT literal is read as a zone offset such as +0100.
    private val prestoDateFormatter = SimpleDateFormat("E, dd MMM yyyy HH:mm:ss 'GMT'Z", Locale.US)
    /**
     * Fallback format with a zone name such as GMT or EST in place of a numeric offset.
     */
    private val iwlcaDateFormatter = SimpleDateFormat("E, dd MMM yyyy HH:mm:ss zzz", Locale.US)
    private val maxWidthRegex = "max_width=(\\d+)".toRegex()
    private val maxHeightRegex = "max_height=(\\d+)".toRegex()
    /**
     * Captures lazily up to the next ampersand or the end of the URL, so only this query value is
     * replaced.
     */
    private val thumbPrefixRegex = "thumb_prefix=(.*?)(?=(&|\$))".toRegex()
    /**
     * A null namespace makes every require call match on the tag name alone.
     */
    private var ns: String? = null

    @Throws(XmlPullParserException::class, IOException::class, ParseException::class)
    fun parse(inputStream: InputStream): Channel? {
        // The stream is closed when parsing ends, whether it returns or throws.
        inputStream.use { stream ->
            val parser: XmlPullParser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(stream, null)
            // Moves past the prolog to the root element; readFeed then throws unless that element
            // is rss.
            parser.nextTag()
            return readFeed(parser)
        }
    }

    @Throws(XmlPullParserException::class, IOException::class, ParseException::class)
    private fun readFeed(parser: XmlPullParser): Channel? {
        // Stays null when there is no channel element; if there are several, the last one wins.
        var channel: Channel? = null
        parser.require(XmlPullParser.START_TAG, ns, "rss")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            val name = parser.name
            if (name == "channel") {
                channel = readChannel(parser)
            } else {
                skip(parser)
            }
        }
        return channel
    }

    @Throws(XmlPullParserException::class, IOException::class, ParseException::class)
    private fun readChannel(parser: XmlPullParser): Channel {
        // Items are kept in document order.
        var entries: ArrayList<Item> = arrayListOf()
        var ttl: Int? = null
        parser.require(XmlPullParser.START_TAG, ns, "channel")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            val name = parser.name
            if (name == "ttl") {
                ttl = readTTL(parser)
            } else if (name == "item") {
                entries.add(readItem(parser))
            } else {
                skip(parser)
            }
        }
        return Channel(ttl, entries)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readTTL(parser: XmlPullParser): Int {
        parser.require(XmlPullParser.START_TAG, ns, "ttl")
        val text: String? = readString(parser)
        parser.require(XmlPullParser.END_TAG, ns, "ttl")
        // Throws NumberFormatException when the ttl text is not a whole number.
        return Integer.parseInt(text)
    }

    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun readItem(parser: XmlPullParser): Item {
        var title: String? = null
        var link: Uri? = null
        var pubDate: Date? = null
        var enclosure: Enclosure? = null
        var image: Image? = null
        parser.require(XmlPullParser.START_TAG, ns, "item")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            val name = parser.name
            // Missing children leave their field null; a repeated child overwrites the earlier
            // value.
            when (name) {
                "title" -> title = readTitle(parser)
                "link" -> link = readLink(parser)
                "pubDate" -> pubDate = readPubDate(parser)
                "enclosure" -> enclosure = readEnclosure(parser)
                "image" -> image = readImage(parser)
                else -> skip(parser)
            }
        }
        return Item(title, link, pubDate, enclosure, image)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readTitle(parser: XmlPullParser): String? {
        parser.require(XmlPullParser.START_TAG, ns, "title")
        val title: String? = readString(parser)
        parser.require(XmlPullParser.END_TAG, ns, "title")
        return title
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readLink(parser: XmlPullParser): Uri? {
        parser.require(XmlPullParser.START_TAG, ns, "link")
        val link: String? = readString(parser)
        parser.require(XmlPullParser.END_TAG, ns, "link")
        return link?.let { Uri.parse(it) }
    }

    @Throws(IOException::class, XmlPullParserException::class, ParseException::class)
    private fun readPubDate(parser: XmlPullParser): Date? {
        parser.require(XmlPullParser.START_TAG, ns, "pubDate")
        val pubDate: String? = readString(parser)
        parser.require(XmlPullParser.END_TAG, ns, "pubDate")
        // Tries the numeric-offset format first; if the fallback also fails, the ParseException
        // propagates out of parse.
        return try {
            pubDate?.let { prestoDateFormatter.parse(it) }
        } catch (e: ParseException) {
            pubDate?.let { iwlcaDateFormatter.parse(it) }
        }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readEnclosure(parser: XmlPullParser): Enclosure {
        parser.require(XmlPullParser.START_TAG, ns, "enclosure")
        // A missing url attribute yields null, which gives an enclosure without a URL.
        var url: String? = parser.getAttributeValue(ns, "url")
        // Example: max_width=1280&max_height=720&thumb_prefix=abc becomes
        // max_width=320&max_height=240&thumb_prefix=rp_primary after these three steps.
        url = url?.let { maxWidthRegex.replace(it, "max_width=320") }
        url = url?.let { maxHeightRegex.replace(it, "max_height=240") }
        url = url?.let { thumbPrefixRegex.replace(it, "thumb_prefix=rp_primary") }
        // Expects an empty enclosure element, so one step lands on its END_TAG as readItem's loop
        // requires.
        parser.next()
        return Enclosure(url?.let { Uri.parse(it) })
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readUrl(parser: XmlPullParser): Uri? {
        parser.require(XmlPullParser.START_TAG, ns, "url")
        val url: String? = readString(parser)
        parser.require(XmlPullParser.END_TAG, ns, "url")
        return url?.let { Uri.parse(it) }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readType(parser: XmlPullParser): String? {
        parser.require(XmlPullParser.START_TAG, ns, "type")
        val type: String? = readString(parser)
        parser.require(XmlPullParser.END_TAG, ns, "type")
        return type
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readImage(parser: XmlPullParser): Image {
        parser.require(XmlPullParser.START_TAG, ns, "image")
        var url: Uri? = null
        // Only the url child is read; title, link and any other children are skipped.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            val name = parser.name
            if (name == "url") {
                url = readUrl(parser)
            } else {
                skip(parser)
            }
        }
        return Image(url)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readString(parser: XmlPullParser): String {
        var string : String = ""
        // An empty element returns "" with the parser already on END_TAG; otherwise nextTag moves
        // to END_TAG and throws if markup follows the text.
        if (parser.next() == XmlPullParser.TEXT) {
            string = parser.text
            parser.nextTag()
        }
        return string;
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun skip(parser: XmlPullParser) {
        // Must be called on the START_TAG of the element to skip.
        if (parser.eventType != XmlPullParser.START_TAG) {
            throw IllegalStateException()
        }
        var depth = 1
        // For a b element nested in a: b's start raises depth to 2, its end drops it to 1, and a's
        // end reaches 0, leaving the parser on a's END_TAG.
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }
}
