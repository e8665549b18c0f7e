/*
 * Round-trips each gaming context content through a parcel and the matching creator, checking that
 * filters, sizes, suggested player and context id come back.
 */
package parcel.creators

import android.os.Parcel
import android.os.Parcelable
import com.facebook.gamingservices.model.ContextChooseContent
import com.facebook.gamingservices.model.ContextCreateContent
import com.facebook.gamingservices.model.ContextSwitchContent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContextContentCreatorsTest {
    /**
     * Writes the content, rewinds, reads it back with the creator, then recycles the parcel. The
     * creator's type is not tied to the content's, so a wrong pairing only shows up in the
     * assertions.
     */
    private fun <T> roundTrip(content: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        content.writeToParcel(parcel, 0)
        // Without rewinding, the creator would start reading at the end of the written data.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun rebuildsEachContextContentWrittenToAParcel() {
        val choose = roundTrip(ContextChooseContent.Builder().setFilters(listOf("NEW_CONTEXT_ONLY")).setMaxSize(4).setMinSize(2).build(), ContextChooseContentCreator())
        assertEquals(listOf(listOf("NEW_CONTEXT_ONLY"), 4, 2), listOf(choose.getFilters(), choose.maxSize, choose.minSize))
        assertEquals("p-1", roundTrip(ContextCreateContent.Builder().setSuggestedPlayerID("p-1").build(), ContextCreateContentCreator()).suggestedPlayerID)
        assertEquals("c-1", roundTrip(ContextSwitchContent.Builder().setContextID("c-1").build(), ContextSwitchContentCreator()).contextID)
    }
}
