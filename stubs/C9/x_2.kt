// Stand-in for Flutter's FlutterView (obfuscated name), also the mouse cursor plugin's view delegate.
package C9

import android.content.Context
import android.widget.FrameLayout

open class x_2(context: Context) : FrameLayout(context), P9.b_2
