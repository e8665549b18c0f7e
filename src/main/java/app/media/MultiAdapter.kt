package app.media

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import app.contentinfo.ContentBuilder
import app.screenshot.MapStateSource

/** Content committed to a view: built from API 31 on as the platform ContentInfo; impl holds the input content. */
class MultiAdapter private constructor(clip: ClipData?, source: Int, @JvmField var stateSource: MapStateSource?) : ContentBuilder {
    @JvmField var impl: Any? = null
    private val builder by lazy { ContentInfo.Builder(clip!!, source) }

    constructor(clip: ClipData, source: Int) : this(clip, source, null)

    /** The screen tag provider AppComponent hands to its ViewCollector, reading the screenshot state. */
    constructor(stateSource: MapStateSource) : this(null, 0, stateSource)

    override fun setLinkUri(uri: Uri?) { builder.setLinkUri(uri) }
    override fun setExtras(extras: Bundle?) { builder.setExtras(extras) }
    override fun build(): Any = builder.build()
}
