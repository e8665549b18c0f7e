/*
 * Handles configuration changes once the core module has been initialized. It reads the current
 * display rotation and logs it when verbose and debug logging are both enabled. It also makes sure
 * the shared AppComponent exists, creating it and its dependency and clock singletons under a lock
 * if needed. Any exception on this path is caught and logged under the same flags instead of
 * reaching the system callback. Low-memory events are ignored.
 */
package app.lifecycle

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.view.WindowManager
import app.session.ClockHolder
import app.core.ActivityTracker as DependencyHolder
import app.session.AppComponent
import com.uxcam.UXCamContentProvider
import com.uxcam.screenaction.log.Verbose

/**
 * ComponentCallbacks for orientation changes
 */
class OrientationCallbacks(val provider: UXCamContentProvider) : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        try {
            if (UXCamContentProvider.coreModuleInitialized) {
                // The !! turns a null context into a NullPointerException, which the outer catch
                // handles like any other failure.
                val context = provider.getContext()!!
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // The rotation is the display's Surface rotation constant and is logged as its raw
                // number.
                val rotation = windowManager.defaultDisplay.rotation
                val tag = Verbose.LogTag.DEFAULT
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal("orientation onConfigurationChanged: $rotation",
                            Verbose.LogLevel.DEBUG, tag)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Lazily creates the shared AppComponent (double-checked locking)
                val factory = AppComponent.instance ?: synchronized(AppComponent::class.java) {
                    AppComponent.instance ?: run {
                        // The holders are created under the AppComponent lock only when no
                        // instance exists yet, mirroring the resume path in LifecycleCallbacks.
                        if (DependencyHolder.instance == null) {
                            DependencyHolder.instance = DependencyHolder()
                        }
                        val dependencies = DependencyHolder.instance!!
                        if (ClockHolder.instance == null) {
                            ClockHolder.instance = ClockHolder()
                        }
                        val clockHolder = ClockHolder.instance!!
                        AppComponent(dependencies, clockHolder).also { AppComponent.instance = it }
                    }
                }
                factory.getClock()
                System.currentTimeMillis()
            }
        } catch (e: Exception) {
            // Only Exception subclasses are caught here, so an Error still propagates; failures
            // are logged only when verbose and debug logging are both enabled.
            val tag = Verbose.LogTag.DEFAULT
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("UXCamContentProvider Failed to handle configuration change: ${e.message}",
                        Verbose.LogLevel.WARNING, tag)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
        }
    }

    override fun onLowMemory() {
        // no-op
    }
}
