/*
 * Plays two unrelated roles, chosen by constructor: a wrapper over the platform ContentInfo
 * builder, and a synchronized buffer of pending screen tags that is drained per session. The
 * builder role needs a clip; the tag role needs none.
 */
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
    /**
     * Lazy, so ContentInfo.Builder is made only on the first setLinkUri, setExtras or build call;
     * with no clip, those calls throw NullPointerException.
     */
    private val builder by lazy { ContentInfo.Builder(clip!!, source) }

    constructor(clip: ClipData, source: Int) : this(clip, source, null)

    /** The screen tag provider AppComponent hands to its ViewCollector, reading the screenshot state. */
    constructor(stateSource: MapStateSource) : this(null, 0, stateSource)

    /** Kind 21: the buffer of screen tags that come before the session clock starts. */
    constructor(kind: Int) : this(null, kind, null)

    private val pending = ArrayList<app.session.PendingTag>()

    @Synchronized
    fun enqueuePending(tag: app.session.PendingTag) {
        pending.add(tag)
    }

    /** Removes and returns the buffered tags of session [key] (all of them for a null key). */
    @Synchronized
    fun drainByKey(key: String?): List<app.session.PendingTag> {
        // Example: tags for sessions A, B, A drained with key A return both A tags in order and
        // leave B in the buffer.
        val drained = pending.filter { key == null || it.localSessionId == key }
        pending.removeAll(drained)
        return drained
    }

    @Synchronized
    fun clear() {
        pending.clear()
    }

    override fun setLinkUri(uri: Uri?) { builder.setLinkUri(uri) }
    override fun setExtras(extras: Bundle?) { builder.setExtras(extras) }
    override fun build(): Any = builder.build()
}
