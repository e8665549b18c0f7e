// Stand-in for androidx.core's InputContentInfoCompat implementation: the content an input method commits.
package app.inputimpl

import android.content.ClipDescription
import android.net.Uri

interface ContentHolder {
    val description: ClipDescription
    fun getContentUri(): Uri
    fun getLinkUri(): Uri?
    fun getInputContentInfo(): Any?
    fun requestPermission()
}
