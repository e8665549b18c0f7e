/*
 * Keeps one process-wide ClockHolder, created lazily with double-checked locking, that carries the
 * gesture name-search interceptor, the occlusion settings with their providers, and the
 * cross-platform action store.
 */
package app.session

/**
 * The screen-action module handed to AppComponent as its second argument; one shared instance,
 * created on first use.
 */
class ClockHolder {
    /** Nothing intercepts the name search until a state is set. */
    @JvmField
    var gestureInterceptorState: GestureInterceptorState? = GestureInterceptorState { false }

    /**
     * Returns the same field that Java code can also set directly through the JvmField, so the
     * result can be null.
     */
    fun getGestureInterceptorState(): GestureInterceptorState? = gestureInterceptorState

    /** Built once by LazyProvider with the occlusion provider and the optional Compose readers. */
    @JvmField var settings: occlusion.Settings? = null
    /** Screen actions named by a cross-platform layer, matched to gestures by position. */
    @JvmField val contentStore = actions.CrossPlatformActionStore()
    /**
     * These providers start null and are only assigned from outside, so reading them earlier gives
     * null.
     */
    @JvmField var occlusionProvider: app.util.IndexedFactory? = null
    @JvmField var composeProvider: app.radiography.RadiographyFork? = null
    @JvmField var rootsProvider: app.compose.ComposeRootsProviderImpl? = null

    /** The views wired for screen-action tracking: the shared screenshot module's repository. */
    fun getSettings(): app.occlusion.ScreenActionViewsRepository =
        app.core.ActivityTracker.getInstance().viewsRepository as app.occlusion.ScreenActionViewsRepository

    companion object {
        /**
         * peekInstance returns null before the first getInstance, and putInstance can replace the
         * shared instance.
         */
        @JvmStatic
        @Volatile
        @get:JvmName("peekInstance")
        @set:JvmName("putInstance")
        var instance: ClockHolder? = null

        @JvmStatic
        fun getInstance(): ClockHolder {
            // The first read takes no lock once the instance exists; the second read inside the
            // lock stops two threads that both saw null from each creating one.
            return instance ?: synchronized(ClockHolder::class.java) {
                instance ?: ClockHolder().also { instance = it }
            }
        }
    }
}
