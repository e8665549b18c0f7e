package app.session

/**
 * The screen-action module handed to AppComponent as its second argument; one shared instance,
 * created on first use.
 */
class ClockHolder {
    /** Nothing intercepts the name search until a state is set. */
    @JvmField
    var gestureInterceptorState: GestureInterceptorState? = GestureInterceptorState { false }

    fun getGestureInterceptorState(): GestureInterceptorState? = gestureInterceptorState

    companion object {
        @JvmStatic
        @Volatile
        @get:JvmName("peekInstance")
        @set:JvmName("putInstance")
        var instance: ClockHolder? = null

        @JvmStatic
        fun getInstance(): ClockHolder {
            return instance ?: synchronized(ClockHolder::class.java) {
                instance ?: ClockHolder().also { instance = it }
            }
        }
    }
}
