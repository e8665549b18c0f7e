/*
 * Checks the equals/hashCode contract for two ManualDescriptors that differ only in view id, 5
 * versus View.NO_ID: if they compare equal, their hashes must match.
 */
package app.occlusion2

import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Test

class ManualDescriptorTest {
    @Test
    fun descriptorsThatAreEqualHashAlikeWithOrWithoutAViewId() {
        val withId = ManualDescriptor(5, "signature", 2, listOf(0, 1), "android.widget.EditText")
        val withoutId = ManualDescriptor(View.NO_ID, "signature", 2, listOf(0, 1), "android.widget.EditText")
        assertFalse(withId == withoutId && withId.hashCode() != withoutId.hashCode())
        // Equality is tested in both directions because the two calls need not agree.
        assertFalse(withoutId == withId && withId.hashCode() != withoutId.hashCode())
    }
}
