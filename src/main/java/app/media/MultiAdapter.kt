package app.media

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import app.contentinfo.ContentBuilder

/** Content committed to a view: built from API 31 on as the platform ContentInfo; impl holds the input content. */
class MultiAdapter(clip: ClipData, source: Int) : ContentBuilder {
    @JvmField var impl: Any? = null
    private val builder = ContentInfo.Builder(clip, source)

    override fun setLinkUri(uri: Uri?) { builder.setLinkUri(uri) }
    override fun setExtras(extras: Bundle?) { builder.setExtras(extras) }
    override fun build(): Any = builder.build()
}
