// Stands in for media3's renderedFirstFrame dispatch runnable.
package video

import android.view.Surface
import support.EventDispatcher

class FirstFrameEvent(
    @JvmField val dispatcher: EventDispatcher,
    @JvmField val surface: Surface,
    @JvmField val renderTimeMs: Long
) : Runnable {
    /**
     * This does nothing here, while media3's runnable calls the listener's onRenderedFirstFrame
     * with the surface and render time.
     */
    override fun run() {}
}
