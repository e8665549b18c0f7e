package app.compose

import android.content.Context
import android.graphics.Rect
import java.util.WeakHashMap

/** Bounds of the Compose nodes marked for occlusion, kept per context (screen). */
class ComposableOcclusionTracker {
    private val boundsByContext = WeakHashMap<Context, List<Rect>>()

    @Synchronized
    fun getBoundsForContext(ctx: Context): List<Rect> = boundsByContext[ctx] ?: emptyList()
}
