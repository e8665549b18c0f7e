// Stands in for androidx.core's OnApplyWindowInsetsListener (member as the merged class names it).
package viewcompat

import android.view.View
import androidx.core.view.WindowInsetsCompat

interface InsetsListener {
    fun onApplyInsets(v: View, insetsCompat: WindowInsetsCompat): WindowInsetsCompat
}
