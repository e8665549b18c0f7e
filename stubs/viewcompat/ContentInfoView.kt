// Stands in for androidx.core's ContentInfoCompat.Compat.
package viewcompat

import android.content.ClipData
import android.view.ContentInfo

interface ContentInfoView {
    fun getSource(): Int
    fun getClip(): ClipData
    fun getFlags(): Int
    /**
     * Non-null here, though androidx's Compat may return null.
     */
    fun getWrapped(): ContentInfo
}
