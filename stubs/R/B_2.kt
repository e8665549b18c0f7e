// Stand-in for androidx.core WindowInsetsControllerCompat.Impl30 (obfuscated names: w controller, v view).
package R

import android.view.View
import android.view.WindowInsetsController

class B_2(@JvmField val code: Int, view: View?) {
    @JvmField var v: View? = view
    @JvmField var w: WindowInsetsController? = null
}
