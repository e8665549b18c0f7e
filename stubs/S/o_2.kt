// Stand-in for androidx.core AccessibilityViewCommand (obfuscated name; e = perform on a view).
package S

import android.view.View

interface o_2 {
    fun e(view: View): Boolean
}
