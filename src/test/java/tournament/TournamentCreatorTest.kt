/*
 * Writes a tournament with id, title and payload but no end time to a parcel and checks that
 * TournamentCreator rebuilds the same fields with a null expiration.
 */
package tournament

import android.os.Parcel
import com.facebook.gamingservices.Tournament
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TournamentCreatorTest {
    @Test
    fun rebuildsTheTournamentWrittenToAParcel() {
        val parcel = Parcel.obtain()
        // No end time: the served Tournament's expiration setter calls itself for any non-null one.
        Tournament("t-1", null, "Cup", "{\"round\":1}").writeToParcel(parcel, 0)
        // Rewinds so the creator reads from the first written byte.
        parcel.setDataPosition(0)

        val back = TournamentCreator().createFromParcel(parcel)
        assertEquals(listOf("t-1", "Cup", "{\"round\":1}"), listOf(back.identifier, back.title, back.payload))
        assertNull(back.expiration)
        parcel.recycle()
    }
}
