// Stand-in for androidx.core's ContentInfoCompat.BuilderCompatImpl (below API 31): a plain payload.
package app.contentinfo

import android.content.ClipData
import android.net.Uri
import android.os.Bundle

class LegacyContentBuilder : ContentBuilder {
    class Payload(@JvmField val clip: ClipData?, @JvmField val source: Int, @JvmField val linkUri: Uri?, @JvmField val extras: Bundle?)

    @JvmField var clip: ClipData? = null
    @JvmField var source: Int = 0
    private var linkUri: Uri? = null
    private var extras: Bundle? = null

    override fun setLinkUri(uri: Uri?) { linkUri = uri }
    override fun setExtras(extras: Bundle?) { this.extras = extras }
    /**
     * Returns a bare Payload, where androidx.core builds a ContentInfoCompat.
     */
    override fun build(): Any = Payload(clip, source, linkUri, extras)
}
