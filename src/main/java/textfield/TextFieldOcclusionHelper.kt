/*
 * Decides whether a touched text field should be occluded. occlude returns at most one new
 * occluded view, and only for a password field or a field on a screen with an occlusion rule.
 * Fields already present in the list it is given are skipped. isPassword reads the input type's
 * class and variation bits to recognise password fields, so occlude depends on it for screens
 * without a rule.
 */
package textfield

import android.text.InputType
import android.widget.EditText
import com.uxcam.screenaction.models.UXCamOccludeView
import com.uxcam.screenshot.model.UXCamOcclusion
import java.lang.ref.WeakReference

/** Decides whether a touched text field is hidden from the recording. */
class TextFieldOcclusionHelper {

    /**
     * Holds the views to add; the list is empty when nothing new is occluded.
     */
    class Result(@JvmField val views: List<UXCamOccludeView>)

    /**
     * A password field, or any text field on a screen that has an occlusion rule, is added as an
     * occluded view unless [existing] already holds it.
     */
    fun occlude(editText: EditText, existing: List<UXCamOccludeView>, occlusion: UXCamOcclusion?): Result {
        /**
         * Compares each weak reference's current target by identity, so the same field is never
         * added twice. A cleared reference matches nothing.
         */
        if (existing.any { it.view.get() === editText }) return Result(emptyList())
        /**
         * A field that is not a password, on a screen with no rule, has nothing to hide.
         */
        if (!isPassword(editText) && occlusion == null) return Result(emptyList())
        val view = UXCamOccludeView(false)
        /**
         * The field is held weakly, so the returned view does not keep it alive.
         */
        view.setView(WeakReference(editText))
        return Result(listOf(view))
    }

    companion object {
        /** Whether [editText] takes a password (text, web, visible or number). */
        @JvmStatic
        fun isPassword(editText: EditText): Boolean {
            // Masking keeps only the variation bits. For example, TYPE_CLASS_TEXT or
            // TYPE_TEXT_VARIATION_PASSWORD masks down to TYPE_TEXT_VARIATION_PASSWORD.
            val variation = editText.inputType and InputType.TYPE_MASK_VARIATION
            // A number variation shares its value with a text one (a URI field), so the class decides.
            if (editText.inputType and InputType.TYPE_MASK_CLASS == InputType.TYPE_CLASS_NUMBER) return variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD
            // For text fields, any of the three password variations counts.
            return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD ||
                variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        }
    }
}
