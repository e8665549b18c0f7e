/*
 * Lists what is drawn on screen as root views, each paired with its on-screen rectangle and layout
 * parameters. getViewRoots first reads the framework's hidden WindowManagerGlobal lists by
 * reflection; if that yields nothing, it falls back to the activity's decor view. root builds each
 * entry.
 */
package app.session

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import model.ViewRootData

/**
 * The root views of the app's windows (activity, dialogs, popups), read from the window
 * manager's global list; when that list can't be read, the activity's own window.
 */
class ViewRootsProvider {

    /** The shown roots in window order, each with its screen bounds and window parameters. */
    fun getViewRoots(activity: Activity, widthPixels: Int): List<ViewRootData>? {
        val roots = ArrayList<ViewRootData>()
        try {
            val globalClass = Class.forName("android.view.WindowManagerGlobal")
            val global = globalClass.getMethod("getInstance").invoke(null)
            val viewsField = globalClass.getDeclaredField("mViews").apply { isAccessible = true }
            val paramsField = globalClass.getDeclaredField("mParams").apply { isAccessible = true }
            // Both lists are copied, so windows that change during the loop can't shift the
            // indices that pair each view with its params.
            val views = (viewsField.get(global) as List<*>).toList()
            val params = (paramsField.get(global) as List<*>).toList()
            for (i in views.indices) {
                val view = views[i] as? View ?: continue
                val lp = params.getOrNull(i) as? WindowManager.LayoutParams ?: continue
                if (view.isShown) roots.add(root(view, lp))
            }
        } catch (e: Exception) {
            // Any reflection or cast failure drops the partial results, so the fallback below
            // starts from an empty list.
            roots.clear()
        }
        if (roots.isEmpty()) {
            val window = activity.window ?: return roots
            roots.add(root(window.decorView, window.attributes))
        }
        return roots
    }

    private fun root(view: View, lp: WindowManager.LayoutParams): ViewRootData {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // For example, a view at (0, 63) sized 1080x2337 gives Rect(0, 63, 1080, 2400).
        val bounds = Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        return ViewRootData(view, bounds, lp)
    }
}
