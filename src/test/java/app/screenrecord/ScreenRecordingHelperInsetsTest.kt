/*
 * Checks, under Robolectric, how ScreenRecordingHelper's onApplyWindowInsets passes new insets to
 * a CoordinatorLayout's children. Only children that fit system windows have their behavior
 * called, in child order. The pass stops at the first behavior that returns consumed insets, and
 * the helper returns that consumed result.
 */
package app.screenrecord

import android.app.Activity
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import app.layout.ChildLayoutParams
import app.layout.CoordinatorLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenRecordingHelperInsetsTest {
    @Test
    fun newInsetsGoToTheBehaviorsOfChildrenThatFitSystemWindowsUntilOneConsumesThem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = CoordinatorLayout(activity)
        val told = ArrayList<View>()
        // Builds a 10 by 10 child and adds it to the layout in order. Its behavior records the
        // child in told and returns either CONSUMED or the insets it was given.
        fun child(fits: Boolean, consumes: Boolean) = View(activity).also { view ->
            view.fitsSystemWindows = fits
            view.layoutParams = ChildLayoutParams(10, 10).apply {
                behavior = object : CoordinatorLayout.Behavior() {
                    override fun onApplyWindowInsets(parent: CoordinatorLayout, child: View, insets: WindowInsetsCompat): WindowInsetsCompat {
                        told.add(child)
                        return if (consumes) WindowInsetsCompat.CONSUMED else insets
                    }
                }
            }
            layout.addView(view)
        }
        // This child would consume the insets but is skipped because it does not fit system
        // windows. The fourth child is never reached, because the third consumes the insets first.
        child(fits = false, consumes = true)
        val first = child(fits = true, consumes = false)
        val consuming = child(fits = true, consumes = true)
        child(fits = true, consumes = false)
        val insets = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build()

        val returned = ScreenRecordingHelper(0, layout).onApplyWindowInsets(layout, insets)

        assertEquals(listOf(first, consuming), told)
        assertTrue(returned.isConsumed)
    }
}
