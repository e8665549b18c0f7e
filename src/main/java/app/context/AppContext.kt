/*
 * Keeps the application context, falling back to the given context when there is none, and the
 * SDK's private preferences. Each instance built with a non-null context becomes the one get
 * returns.
 */
package app.context

import android.content.Context
import android.content.SharedPreferences

/**
 * Wraps the application context handed to the preference-backed helpers (cancel state, offline
 * session counts); the last one built is the context returned by [get].
 */
class AppContext(context: Context?) {
    /**
     * Falls back to the given context when applicationContext is null. A null argument gives a
     * null context, and then a is null too.
     */
    @JvmField
    val context: Context? = context?.applicationContext ?: context

    /** The SDK's preferences file (the one the upload and verification code open by name). */
    @JvmField
    val a: SharedPreferences? = this.context?.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)

    init {
        // A null context leaves the previous current context in place.
        if (this.context != null) current = this.context
    }

    companion object {
        @Volatile
        private var current: Context? = null

        @JvmStatic
        fun get(): Context? = current
    }
}
