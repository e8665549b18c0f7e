/*
 * Runs ComposeSemanticsScanner.scanScreen through reflection, so this caller holds no direct
 * reference to Compose code. A config flag and a lazily resolved Method guard the call, and every
 * failure path answers the callback with null.
 */
package screenaction

import android.util.Log

import java.lang.reflect.Method

import app.tracking.TrackerConfig

import model.EventSink
import gesture.GestureData
import model.ViewRootData

object ComposeTrackerInvoker {

    /**
     * The method is resolved once. A primitive boolean and Function1 match the JvmStatic
     * signature, and if the lookup fails, every later call returns null.
     */
    val trackerMethod: Method? by lazy {
        runCatching {
            ComposeSemanticsScanner::class.java.getMethod(
                "scanScreen",
                String::class.java,
                ViewRootData::class.java,
                GestureData::class.java,
                Boolean::class.javaPrimitiveType,
                Function1::class.java
            )
        }.getOrNull()
    }

    fun trackGesture(
        tag: String?,
        viewRoot: ViewRootData,
        gestureData: GestureData,
        useResourceId: Boolean,
        onResult: (EventSink?) -> Unit
    ) {
        if (!TrackerConfig.isComposeAvailable) {
            onResult(null)
            return
        }
        val method = trackerMethod ?: run {
            onResult(null)
            return
        }
        runCatching {
            // The receiver is null because scanScreen is static.
            method.invoke(null, tag, viewRoot, gestureData, useResourceId, onResult)
        }.onFailure { e ->
            when (e) {
                is NoClassDefFoundError -> {
                    Log.w("ComposeTrackerInvoker", "Compose classes not found at runtime: ${e.message}")
                    onResult(null)
                }
                is ClassNotFoundException -> {
                    Log.w("ComposeTrackerInvoker", "Compose helper class not found: ${e.message}")
                    onResult(null)
                }
                else -> {
                    Log.e("ComposeTrackerInvoker", "Failed to invoke Compose tracker", e)
                    onResult(null)
                }
            }
        }
    }
}
