package app.occlusion

import android.content.Context

/** The lock guarding the occlusion state, and the context (screen) that state currently belongs to. */
class OcclusionStateLock {
    @Volatile
    @JvmField
    var ctx: Context? = null
}
