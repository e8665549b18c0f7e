/*
 * Gives each session event a creation timestamp and collects shared static helpers in one
 * companion. Event reports are passed straight to SdkEventLogger, and drawFrame paints a captured
 * frame onto a canvas. loadAppKeys and storeAppKeys use one private preferences file and key, and
 * keep the list as a single comma-joined string. The combine helpers are the per-field steps of a
 * hashCode. The preference helpers need AppContextHolder.appContext to be set and quietly do
 * nothing without it.
 */
package app.session

import android.content.Context
import app.core.SdkEventLogger

/**
 * Base of the session events, each stamped with the wall-clock time of its creation. Its
 * companion holds the shared statics called under this name: event reports, the stored app-key
 * list and the hash steps of the events' hashCode.
 */
abstract class SessionEvent2 {

    /**
     * Taken once, when the event object is constructed. It is open, so a subclass may supply its
     * own time.
     */
    open val timestamp: Long = System.currentTimeMillis()

    companion object {
        // The file name and key shared by loadAppKeys and storeAppKeys; changing either loses
        // access to keys already saved.
        private const val KEY_PREFS = "app_key_store"
        private const val KEY_APP_KEYS = "app_keys"

        @JvmStatic
        fun logEvent(name: String, params: Map<String, Any?>?) = SdkEventLogger.logEvent(name, params)

        /** Paints the packet's bitmap scaled to width x height on a black canvas; a frame without a usable bitmap stays black. */
        @JvmStatic
        fun drawFrame(packet: FramePacket, canvas: android.graphics.Canvas, width: Int, height: Int) {
            // Cleared first, so black shows whenever the bitmap is null or recycled.
            canvas.drawColor(android.graphics.Color.BLACK)
            val bitmap = packet.bitmap
            // Canvas throws when asked to draw a recycled bitmap, so such a bitmap is skipped.
            if (bitmap != null && !bitmap.isRecycled) {
                // A null source rect takes the whole bitmap, stretched to the destination rect
                // whatever its aspect ratio.
                canvas.drawBitmap(bitmap, null, android.graphics.Rect(0, 0, width, height), null)
            }
        }

        @JvmStatic
        fun logErrorEvent(name: String, params: Map<String, Any?>?) = SdkEventLogger.logErrorEvent(name, params)

        /** The app keys stored so far (saved comma-joined by RecordingHelper.saveAppKey). */
        @JvmStatic
        fun loadAppKeys(): ArrayList<String> {
            // Before the app context is set, the result is an empty list rather than an error.
            val context = AppContextHolder.appContext ?: return ArrayList()
            val joined = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE)
                .getString(KEY_APP_KEYS, null)
            if (joined.isNullOrEmpty()) return ArrayList()
            // Empty pieces from doubled or trailing commas are dropped; for example, "a,,b," gives
            // [a, b].
            return ArrayList(joined.split(",").filter { it.isNotEmpty() })
        }

        internal fun storeAppKeys(joined: String) {
            // Replaces the whole stored list. apply() writes in the background, and the call does
            // nothing without an app context.
            val context = AppContextHolder.appContext ?: return
            context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_APP_KEYS, joined).apply()
        }

        /** One data-class hash step: (hash + value) * 31. */
        @JvmStatic
        fun combineInt(value: Int, hash: Int): Int = (hash + value) * 31

        /** The locator of the legacy fragment-name resolver (this companion). */
        @JvmStatic
        fun instance(): Companion = this

        /** Resolver of legacy fragment names, created on first use under this locator's lock. */
        @Volatile
        var nameResolver: naming.NameResolver? = null

        /** One data-class hash step for a long field: (hash + value.hashCode()) * 31. */
        @JvmStatic
        fun combineLong(value: Long, hash: Int): Int = (hash + value.hashCode()) * 31

        /** One data-class hash step for a boolean field, called as (hash so far, value). */
        @JvmStatic
        fun combineBoolean(hash: Int, value: Boolean): Int = (hash + value.hashCode()) * 31
    }
}
