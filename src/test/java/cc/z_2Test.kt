/*
 * Decoding nested arrays, objects and null through z_2 must keep member a as the number 1 and
 * re-encode to the exact input text.
 */
package cc

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

class z_2Test {
    @Test
    fun decodesAndEncodesAJsonObject() {
        val text = """{"a":1,"b":[true,"x"],"c":{"d":null}}"""

        val decoded = Json.decodeFromString(z_2, text)
        assertEquals(JsonPrimitive(1), decoded["a"])
        assertEquals(text, Json.encodeToString(z_2, decoded))
    }
}
