/*
 * Wraps a window callback so focus, key and touch events are observed before each is forwarded to
 * the wrapped delegate. Focus changes feed the coordinator's activity tracking and, on regaining
 * focus, drain deferred tags and may re-tag the screen. Back-key releases clear the screen action
 * state, and touches go to the touch dispatcher. Tracking errors are caught so forwarding still
 * happens. Most other callbacks forward unchanged, but the keyboard-shortcut and pointer-capture
 * callbacks do nothing.
 */
package app.session

import android.app.Activity
import android.view.ActionMode
import android.view.KeyEvent
import android.view.KeyboardShortcutGroup
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import com.uxcam.screenaction.log.Verbose
import java.lang.ref.WeakReference
import screenaction.ScreenActionTracker

internal class WindowCallbackWrapper(
	val delegate: Window.Callback,
	private val touchTracker: TouchDispatcher?,
	activity: Activity?,
	private val sessionTracker: ActivityCoordinator?,
) : Window.Callback {
	/**
	 * Held weakly so the wrapper does not by itself keep the activity from being collected; once
	 * it is cleared, focus tracking is skipped but the delegate still gets the event.
	 */
	private val activityRef = activity?.let { WeakReference(it) }

	override fun onWindowFocusChanged(hasFocus: Boolean) {
		sessionTracker?.let { tracker ->
			activityRef?.get()?.let { activity ->
				try {
					tracker.activityTracker.trackActivity(activity, hasFocus)

					/* When focus is regained, drain any tags that arrived during the gap */
					if (hasFocus) {
						// Both drains run on every focus gain, before the re-tag check below.
						tracker.drainActivitylessTags(activity, false)
						tracker.drainFocusDeferredTags(activity)
					}

					/* Focus recovered on a previously-tagged activity */
					if (hasFocus && tracker.screenTagState.screenNames[System.identityHashCode(activity)] != null) {
						// Re-tags only when a screen name is stored under this activity's identity
						// hash, meaning the activity was tagged before.
						tracker.triggerAutoTag(activity, TagSource.WINDOW_FOCUS)
					}
				} catch (e: Exception) {
					Verbose.debugE({ "Window focus handling failed: ${e.message}" }, Verbose.LogTag.DEFAULT)
				}
			}
		}

		// Forwarded outside the try and after tracking, so the delegate gets focus changes even if
		// tracking throws or the tracker or activity is absent.
		delegate.onWindowFocusChanged(hasFocus)
	}


	override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
		try {
			// Only the release of the back key resets the action state; the press (ACTION_DOWN)
			// leaves it untouched.
			if (event?.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK)
				ScreenActionTracker.actionState = 0
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
		return try {
			// Delegate exceptions are swallowed and reported as not handled (false).
			delegate?.dispatchKeyEvent(event) ?: false
		} catch (ex: Exception) {
			ex.printStackTrace()
			false
		}
	}

	override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
		try {
			if (touchTracker != null) {
				// With no tracker, only ACTION_DOWN is logged, so a gesture produces one log line
				// rather than one per move event.
				event?.let(TouchDispatcher::dispatchTouch)
			} else if (event?.action == MotionEvent.ACTION_DOWN) {
				Verbose.debugE({ "touchTracker is null" }, Verbose.LogTag.DEFAULT)
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
		}

		return try {
			delegate.dispatchTouchEvent(event)
		} catch (ex: Exception) {
			ex.printStackTrace()
			false
		}
	}

	override fun dispatchKeyShortcutEvent(event: KeyEvent?) =
		delegate.dispatchKeyShortcutEvent(event)

	override fun dispatchTrackballEvent(event: MotionEvent?) =
		delegate.dispatchTrackballEvent(event)

	override fun dispatchGenericMotionEvent(event: MotionEvent?) =
		delegate.dispatchGenericMotionEvent(event)

	override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?) =
		delegate.dispatchPopulateAccessibilityEvent(event)

	override fun onCreatePanelView(featureId: Int) = delegate.onCreatePanelView(featureId)

	override fun onCreatePanelMenu(featureId: Int, menu: Menu) =
		delegate.onCreatePanelMenu(featureId, menu)

	override fun onPreparePanel(featureId: Int, view: View?, menu: Menu) =
		delegate.onPreparePanel(featureId, view, menu)

	override fun onMenuOpened(featureId: Int, menu: Menu) = delegate.onMenuOpened(featureId, menu)

	/**
	 * As with key and touch dispatch, a throwing delegate yields false instead of propagating the
	 * exception.
	 */
	override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
		return try {
			delegate.onMenuItemSelected(featureId, item)
		} catch (ex: Exception) {
			ex.printStackTrace()
			false
		}
	}

	override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) =
		delegate.onWindowAttributesChanged(attrs)

	override fun onDetachedFromWindow() = delegate.onDetachedFromWindow()

	override fun onPanelClosed(featureId: Int, menu: Menu) = delegate.onPanelClosed(featureId, menu)

	override fun onSearchRequested() = delegate.onSearchRequested()

	/**
	 * This overload is forwarded to the delegate.
	 */
	override fun onSearchRequested(searchEvent: SearchEvent?) = delegate.onSearchRequested(searchEvent)

	override fun onWindowStartingActionMode(callback: ActionMode.Callback?) =
		delegate.onWindowStartingActionMode(callback)

	/**
	 * The typed overload starts its action mode through the delegate.
	 */
	override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
		return delegate.onWindowStartingActionMode(callback, type)
	}

	override fun onActionModeStarted(mode: ActionMode?) = delegate.onActionModeStarted(mode)

	override fun onActionModeFinished(mode: ActionMode?) = delegate.onActionModeFinished(mode)

	override fun onAttachedToWindow() = delegate.onAttachedToWindow()

	override fun onContentChanged() = delegate.onContentChanged()

	/**
	 * Not forwarded: the delegate never receives shortcut requests, so the list is left as passed
	 * in.
	 */
	override fun onProvideKeyboardShortcuts(
		data: MutableList<KeyboardShortcutGroup>?,
		menu: Menu?,
		deviceId: Int
	) {
	}

	/**
	 * Pointer capture changes are dropped without reaching the delegate.
	 */
	override fun onPointerCaptureChanged(hasCapture: Boolean) {}
}
