/*
 * Stores strings in one private SharedPreferences file; get returns null for a key never put.
 */
package app.cache

import android.content.Context

/** A small string key-value store on the app's private SharedPreferences. */
class CacheStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun get(key: String): String? = preferences.getString(key, null)

    fun put(key: String, value: String) {
        // apply() writes to disk in the background, but a later get on the same file already sees
        // the value.
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        const val PREFERENCES_NAME = "sdk_verification_cache"
    }
}
