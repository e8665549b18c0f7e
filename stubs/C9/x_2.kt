// Stand-in for Flutter's FlutterView (obfuscated name).
package C9

import android.content.Context
import android.widget.FrameLayout

open class x_2(context: Context) : FrameLayout(context)
