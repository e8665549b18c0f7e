package app.session

import android.util.Log

/**
 * Handles ProcessLifecycleOwner availability across environments.
 */
object LifecycleSupport {
    /**
     * Computed once on first access and cached for the process lifetime.
     */
    internal val isAvailable: Boolean by lazy {
        try {
            // Try to load the class to ensure it's truly available
            Class.forName("androidx.lifecycle.ProcessLifecycleOwner")
            true
        } catch (_: ClassNotFoundException) {
            false
        }
    }

    /**
     * Attempts to register session management as a process lifecycle observer.
     * Safely handles environments where AndroidX Lifecycle is not available.
     *
     * @param sessionRepository Session repository to register with lifecycle observer
     * @return true if registration successful, false otherwise
     */
    fun registerSessionObserver(sessionRepository: FrameListener): Boolean {
        // When Lifecycle is unavailable this skips reflection entirely and returns false.
        if (LifecycleSupport.isAvailable) {
            return try {
                // The observer is registered through reflection.
                val initializerClass = Class.forName("com.uxcam.start.ProcessLifecycleInitializer")
                val registerMethod =
                    initializerClass.getDeclaredMethod(
                        "registerObserver",
                        FrameListener::class.java,
                    )
                // Invoked with a null receiver, so registerObserver must be static; the repository
                // is passed as the SessionLifecycleCallback parameter.
                registerMethod.invoke(null, sessionRepository)
                true
            } catch (e: ClassNotFoundException) {
                // This shouldn't happen if Lifecycle is available, but handle gracefully
                Log.e(
                    "UXCam.LifecycleCompat",
                    "ProcessLifecycleInitializer class not found - this should not happen",
                    e,
                )
                false
            } catch (e: NoSuchMethodException) {
                // This shouldn't happen if ProcessLifecycleInitializer is properly implemented
                Log.e(
                    "UXCam.LifecycleCompat",
                    "registerObserver method not found - this should not happen",
                    e,
                )
                false
            } catch (
                @Suppress("TooGenericExceptionCaught")
                e: Exception,
            ) {
                Log.e(
                    "UXCam.LifecycleCompat",
                    "Failed to initialize ProcessLifecycleOwner observer",
                    e,
                )
                false
            } catch (
                @Suppress("TooGenericExceptionCaught")
                e: NoClassDefFoundError,
            ) {
                // Handle case where Lifecycle becomes unavailable at runtime
                Log.w(
                    "UXCam.LifecycleCompat",
                    "ProcessLifecycleOwner became unavailable at initialization time",
                    e,
                )
                false
            }
        }
        return false
    }
}
