package app.context

import android.content.Context

/**
 * Wraps the application context handed to the preference-backed helpers (cancel state, offline
 * session counts); the last one built is the context returned by [get].
 */
class AppContext(context: Context?) {
    @JvmField
    val context: Context? = context?.applicationContext ?: context

    init {
        if (this.context != null) current = this.context
    }

    companion object {
        @Volatile
        private var current: Context? = null

        @JvmStatic
        fun get(): Context? = current
    }
}
