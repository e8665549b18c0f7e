/*
 * Checks three orderings of SortComparator, each chosen by the int it is built with: activity
 * transitions, browser package names and bitmap map entries.
 */
package app.ordering

import android.graphics.Bitmap
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.DetectedActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SortComparatorTest {
    private fun transition(activity: Int, type: Int) =
        ActivityTransition.Builder().setActivityType(activity).setActivityTransition(type).build()

    @Test
    fun ordersTransitionsByActivityThenTypeBrowsersChromeFirstAndBitmapsLargestFirst() {
        val walkExit = transition(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_EXIT)
        val walkEnter = transition(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER)
        val drive = transition(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_EXIT)
        // IN_VEHICLE is activity type 0 and WALKING is 7, so driving comes first; within walking,
        // ENTER (0) precedes EXIT (1).
        assertEquals(listOf(drive, walkEnter, walkExit), listOf(walkExit, drive, walkEnter).sortedWith(SortComparator(0)))

        // The Chrome package leads; the other two follow in alphabetical order.
        assertEquals(
            listOf("com.chrome.beta", "com.example.browser", "org.mozilla.firefox"),
            listOf("org.mozilla.firefox", "com.example.browser", "com.chrome.beta").sortedWith(SortComparator(4))
        )

        val bitmaps = mapOf(
            "small" to Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
            "large" to Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        )
        // The 8×8 bitmap comes before the 1×1 one, which reverses the map's order.
        assertEquals(listOf("large", "small"), bitmaps.entries.sortedWith(SortComparator(8)).map { it.key })
    }
}
