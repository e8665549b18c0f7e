// Stand-in for media3's SsManifestParser: reads the root element's attributes of a SmoothStreaming manifest.
package app.manifest

import org.xmlpull.v1.XmlPullParser

/**
 * Unlike media3's SsManifestParser, this keeps only the first element's attributes and reads no
 * stream indexes.
 */
class ManifestParser(@JvmField val baseUri: String) {
    fun parse(parser: XmlPullParser): Any {
        var event = parser.eventType
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next()
        }
        val attributes = HashMap<String, String>()
        if (event == XmlPullParser.START_TAG) {
            for (i in 0 until parser.attributeCount) {
                attributes[parser.getAttributeName(i)] = parser.getAttributeValue(i)
            }
        }
        return Manifest(baseUri, attributes)
    }
}
