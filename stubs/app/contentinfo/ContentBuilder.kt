// Stand-in for androidx.core's ContentInfoCompat.BuilderCompat: builds the content payload handed to a view.
package app.contentinfo

import android.net.Uri
import android.os.Bundle

interface ContentBuilder {
    fun setLinkUri(uri: Uri?)
    fun setExtras(extras: Bundle?)
    fun build(): Any
}
