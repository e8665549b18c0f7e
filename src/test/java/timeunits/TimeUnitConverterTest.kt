/*
 * 1999 ms truncates to 1 s in the Long conversion, while the Double conversions must give exactly
 * 1.5 s and 2500 ms.
 */
package timeunits

import kotlin.time.DurationUnit.MILLISECONDS
import kotlin.time.DurationUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Test

class TimeUnitConverterTest {
    @Test
    fun convertsBothWaysAndKeepsFractionsOnlyInDoubles() {
        assertEquals(1.5, TimeUnitConverter.convertDouble(1500.0, MILLISECONDS, SECONDS), 0.0)
        assertEquals(2500.0, TimeUnitConverter.convertDouble(2.5, SECONDS, MILLISECONDS), 0.0)
        assertEquals(1L, TimeUnitConverter.convertLong(1999, MILLISECONDS, SECONDS))
    }
}
