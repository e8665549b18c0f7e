/*
 * Checks that JsonObjectEncoderContext writes a map as a JSON object. It uses the registered
 * ObjectEncoder for Point, value encoders for strings and booleans, and MapEntryEncoder for a map
 * entry.
 */
package app.json

import com.google.firebase.encoders.ObjectEncoder
import java.io.BufferedWriter
import java.io.StringWriter
import java.util.AbstractMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonObjectEncoderContextTest {
    class Point(val x: Int, val label: String)

    @Test
    fun writesRegisteredObjectsMapsAndEntriesAsJson() {
        val text = StringWriter()
        val context = JsonObjectEncoderContext(
            BufferedWriter(text),
            hashMapOf<Any, Any>(Point::class.java to ObjectEncoder<Point> { point, fields -> fields.add("x", point.x).add("label", point.label) }),
            hashMapOf<Any, Any>(String::class.java to PrimitiveValueEncoder(0), java.lang.Boolean::class.java to PrimitiveValueEncoder(1)),
            MapEntryEncoder(1),
            true
        )

        context.encodeValue(mapOf("point" to Point(1, "a"), "flag" to true, "none" to null, "entry" to AbstractMap.SimpleEntry("k", 2)))
        /**
         * The BufferedWriter holds the text until it is flushed.
         */
        context.jsonWriter.flush()
        /**
         * The null-valued key none is left out, and the entry becomes a key/value object.
         */
        assertEquals("""{"point":{"x":1,"label":"a"},"flag":true,"entry":{"key":"k","value":2}}""", text.toString())
    }
}
