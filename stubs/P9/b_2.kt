// Stand-in for Flutter's MouseCursorPlugin.MouseCursorViewDelegate (obfuscated name).
package P9

import android.view.PointerIcon

interface b_2 {
    fun setPointerIcon(icon: PointerIcon?)
}
