/*
 * Checks, under Robolectric, that DelegatingHandler's e call on a laid-out view with a
 * SwipeDismissBehavior returns true, leaves the view at left 100 and fully transparent, and passes
 * that view once to the behavior's dismiss listener.
 */
package app.delegate

import android.app.Activity
import android.view.View
import behavior.SwipeDismissBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DelegatingHandlerTest {
    @Test
    fun theAccessibilityDismissMovesTheViewOffAndTellsTheDismissListener() {
        val view = View(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The view spans 0 to 100, so a left edge of 100 puts it just past its old right edge.
        view.layout(0, 0, 100, 40)
        val dismissed = ArrayList<View>()
        val behavior = SwipeDismissBehavior<View>().apply { listener = SwipeDismissBehavior.OnDismissListener { dismissed.add(it) } }

        assertTrue(DelegatingHandler(behavior).e(view))
        assertEquals(100, view.left)
        assertEquals(0f, view.alpha)
        assertSame(view, dismissed.single())
    }
}
