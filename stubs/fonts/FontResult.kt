// Stand-in for androidx.core's FontRequestWorker.TypefaceResult.
package fonts

import android.graphics.Typeface

class FontResult(@JvmField val typeface: Typeface?, @JvmField val resultCode: Int)
