// Stand-in for androidx.core WindowInsetsControllerCompat.Impl (before API 30; obfuscated name).
package b6

import android.view.View

class c_2(@JvmField val code: Int, @JvmField val view: View?)
