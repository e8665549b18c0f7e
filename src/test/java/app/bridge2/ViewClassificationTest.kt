/*
 * Checks how the bridge classifies touched views. Each view is wrapped with an empty rect and
 * handed to classifyView, which fills in an event-type number and a name. The test asserts the
 * number for buttons, text fields, check boxes, plain text and groups. It also asserts the name
 * taken from text, a hint or a group's first text child.
 */
package app.bridge2

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.uxcam.screenaction.models.UXCamView
import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewClassificationTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Returns the wrapper after classifyView has filled it in.
     */
    private fun classify(view: android.view.View): UXCamView =
        UXCamView(view, Rect()).also { PluginBridge.classifyView(view, it) }

    @Test
    fun touchedViewsGetTheirEventTypeAndName() {
        // A button is named by its own text.
        val button = classify(Button(context).apply { text = "Pay" })
        assertEquals(1, button.getEventType())
        assertEquals("Pay", button.getViewName())

        // An empty EditText is named by its hint.
        val edit = classify(EditText(context).apply { hint = "Email" })
        assertEquals(2, edit.getEventType())
        assertEquals("Email", edit.getViewName())

        // Only the event type is asserted for the check box and the plain text view.
        assertEquals(3, classify(CheckBox(context).apply { text = "Agree" }).getEventType())
        assertEquals(7, classify(TextView(context).apply { text = "Hello" }).getEventType())

        // A group takes the text of its first TextView child as its name.
        val group = LinearLayout(context).apply { addView(TextView(context).apply { text = "Row title" }) }
        // The group has just one child, a TextView, so its name comes from that child.
        val row = classify(group)
        assertEquals(5, row.getEventType())
        assertEquals("Row title", row.getViewName())
    }
}
