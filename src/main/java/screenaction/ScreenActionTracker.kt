/*
 * Walks an Android view hierarchy and wraps each visible view's existing touch listener in a
 * TouchRecorder. The existing listener is read through a reflected field of View, and each wrapped
 * view goes into a repository so it is not wrapped twice. Each view gets a position from a counter
 * for its view category. loopLayout posts loopRunnable on the main handler unless the shared
 * isLooping flag is set. startLoop raises that flag while a fresh tracker walks the tree, and
 * AndroidComposeView hosts found on the way get a coroutine scan.
 */
package screenaction

import app.session.AppContextHolder
import app.tasks.DispatchRunnable
import model.EventSink
import reflection.ReflectionHelper
import app.occlusion.ScreenActionViewsRepository
import app.session.AndroidComposeViewScanner
import app.tracking.TouchRecorder

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar

import com.uxcam.screenaction.log.Verbose

import java.lang.reflect.Field

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public class ScreenActionTracker(val pluginType: String, screenActionViewsRepository: ScreenActionViewsRepository) : CoroutineScope {

    val coroutineScope = CoroutineScope(Dispatchers.Main)

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    val handler = Handler(Looper.getMainLooper())
    val viewsRepository = screenActionViewsRepository
    /**
     * The counters are pre-incremented, so positions start at 1. They are only ever incremented.
     */
    var viewCount: Int = 0
    var compoundButtonCount: Int = 0
    var editTextCount: Int = 0
    var buttonCount: Int = 0
    var otherCount: Int = 0
    var seekBarCount: Int = 0
    var activity: Activity? = null

    fun attachOnTouchListener(view: View, position: Int) {
        try {
            // For the xamarin plugin type, compared case-insensitively, nothing is attached.
            if (pluginType.lowercase() != "xamarin") {
                if (view.isShown && view.visibility == View.VISIBLE && !viewsRepository.contains(view)) {
                    var onTouchListener: View.OnTouchListener? = null
                    var listenerRead = false

                    try {
                        val listenerInfo = touchListenerField?.get(view)
                        // Reading counts as done when the field exists and holds null, meaning
                        // there is no listener to keep. If the field is missing, the view is left
                        // untouched.
                        listenerRead = touchListenerField != null && listenerInfo == null
                        listenerInfo?.let { info ->
                            val result = runCatching {
                                ReflectionHelper.getFieldValue(info, "mOnTouchListener")
                            }
                            // Reading also counts as done when mOnTouchListener is read without
                            // error, even if its value is null.
                            listenerRead = result.isSuccess
                            onTouchListener = result.getOrNull() as? View.OnTouchListener
                        }
                    } catch (e: Throwable) {
                        // ignore
                    }

                    // An existing TouchRecorder gets only its position updated. Otherwise the
                    // current listener, possibly null, is passed into the new recorder.
                    if (onTouchListener !is TouchRecorder) {
                        val className = view.javaClass.name
                        // Views whose class name contains com.google.android.gms.ads are never
                        // wrapped.
                        if (listenerRead && !className.contains("com.google.android.gms.ads")) {
                            view.setOnTouchListener(TouchRecorder(onTouchListener, position))
                            viewsRepository.add(view)
                        }
                    } else {
                        (onTouchListener as TouchRecorder).position = position
                    }
                }
            }
        } catch (e: Exception) {
            logError("Error in attachOnTouchListener: ${e.message}")
        }
    }

    fun loopLayout(activity: Activity?) {
        try {
            // When no activity is passed in, the current context is used. If that is not an
            // Activity, nothing is posted.
            val currentActivity = activity ?: AppContextHolder.currentContext() as? Activity

            // isLooping lives in the companion, so no post is made while any instance is walking.
            if (!isLooping && currentActivity != null) {
                this.activity = currentActivity

                // Remove any pending callbacks
                handler.removeCallbacks(loopRunnable)

                // Post the looping task
                handler.post(loopRunnable)
            }
        } catch (e: Exception) {
            logError("Error in loopLayout: ${e.message}")
        }
    }

    fun startLoop(viewGroup: ViewGroup) {
        isLooping = true
        try {
            // A fresh instance starts every counter at zero, while the shared repository still
            // skips views that are already wrapped.
            ScreenActionTracker(pluginType, viewsRepository).walkLayout(viewGroup)
        } catch (t: Throwable) {
            logError("Error in startLoop: ${t.message}")
        }
        // This line runs even after a caught throwable, so the flag cannot stay set after a failed
        // walk.
        isLooping = false
    }

    fun walkLayout(view: ViewGroup) {
        val childCount = view.childCount

        var currentLevelView: View?
        for (i in 0 until childCount) {
            currentLevelView = view.getChildAt(i)
            if (currentLevelView == null) continue

            // CompoundButton is tested before Button because it extends Button. ViewGroups are
            // wrapped themselves and then recursed into.
            when (currentLevelView) {
                is ViewGroup -> {
                    if (currentLevelView.javaClass.name == "androidx.compose.ui.platform.AndroidComposeView") {
                        // launch returns without waiting for the scan, and the host is still
                        // wrapped and walked like any other group.
                        CoroutineScope(Dispatchers.Main).launch(
                            block = AndroidComposeViewScanner(currentLevelView, null, 3)
                        )
                    }
                    attachOnTouchListener(currentLevelView, ++viewCount)
                    walkLayout(currentLevelView)
                }
                is CompoundButton -> {
                    attachOnTouchListener(currentLevelView, ++compoundButtonCount)
                }
                is Button, is ImageButton -> {
                    attachOnTouchListener(currentLevelView, ++buttonCount)
                }
                else -> {
                    when {
                        // Views whose class name contains ActionMenuItemView share the button
                        // counter.
                        currentLevelView.javaClass.name.contains("ActionMenuItemView") -> {
                            attachOnTouchListener(currentLevelView, ++buttonCount)
                        }
                        currentLevelView is EditText -> {
                            attachOnTouchListener(currentLevelView, ++editTextCount)
                        }
                        currentLevelView is SeekBar -> {
                            attachOnTouchListener(currentLevelView, ++seekBarCount)
                        }
                        else -> {
                            attachOnTouchListener(currentLevelView, ++otherCount)
                        }
                    }
                }
            }
        }
    }

    private fun logError(message: String) {
        val tag = Verbose.LogTag.DEFAULT
        // Messages are logged only when both verbose and debug output are on. A logging failure is
        // printed instead of thrown.
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(message, Verbose.LogLevel.ERROR, tag)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * loopLayout removes this same instance before posting it, so at most one copy is pending.
     */
    val loopRunnable = DispatchRunnable(23, this)

    public companion object {
        // ComposeSemanticsScanner writes 2 here when a gesture is complete.
        public var actionState: Int = 0
        public var isLooping: Boolean = false
        public var isRunning: Boolean = false

        // The field of View that holds the object carrying mOnTouchListener
        public val touchListenerField: Field? by lazy {
            try {
                val viewClass = Class.forName("android.view.View")
                // The field is chosen by the type's members rather than by its own name: the first
                // declared field of View whose type declares mOnTouchListener. A null result stops
                // every wrap in attachOnTouchListener.
                viewClass.declaredFields
                    .firstOrNull { field -> field.type.declaredFields.any { it.name == "mOnTouchListener" } }
                    ?.apply {
                        isAccessible = true
                    }
            } catch (e: Exception) {
                null
            }
        }
        public var pendingActions: ArrayList<com.uxcam.screenaction.models.UXCamView> = ArrayList()
    }
}
