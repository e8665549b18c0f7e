/*
 * Names the five slots of a ContextInitializer for the occlusion scan and collects cached WebView
 * occlusion rects. occlusionRenderer casts its slot outright; the other accessors use as? and give
 * null for a missing or differently typed slot. collectRects walks the view tree on the main
 * thread, starts a page scan, then reads the WebView hook's cache under the lock of its entries
 * map.
 */
package app.capture

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.occlusion.OcclusionViewScanner
import app.occlusion.WebViewOcclusionHook
import app.rules.ScreenName
import app.runtime.ContextInitializer
import screen.occlusion.OcclusionRenderer

/*
 * The occlusion scan context (ContextInitializer kind 31, built by OcclusionManager.getSession from
 * renderer, state lock, registry, decision repository and WebView hook), read by its scan roles.
 */

/** Collects the views under a window root that the screen's occlusion covers. */
interface OcclusionComponentProvider {
    fun collectOcclusions(root: ViewGroup, screenExcluded: Boolean): Set<View>
}

/** Tells whether a screen is excluded from occlusion. */
interface ScreenExcludeFilter {
    fun matches(screen: ScreenName): Boolean
}

val ContextInitializer.occlusionRenderer: OcclusionRenderer get() = first as OcclusionRenderer

val ContextInitializer.componentProvider: OcclusionComponentProvider? get() = second as? OcclusionComponentProvider

val ContextInitializer.viewHost: OcclusionViewScanner? get() = third as? OcclusionViewScanner

val ContextInitializer.excludeFilter: ScreenExcludeFilter? get() = fourth as? ScreenExcludeFilter

val ContextInitializer.webViewHost: WebViewOcclusionHook? get() = fifth as? WebViewOcclusionHook

/**
 * The WebView rects kept in the WebView hook's cache (by WebView identity hash) for the visible
 * WebViews under [holder]'s window roots; null when there are none. A new scan of their pages is
 * started for the frames that follow.
 */
suspend fun ContextInitializer.Companion.collectRects(scanContext: ContextInitializer, holder: ActivityHolder): List<WebViewRectSnapshot>? {
    // Without a WebView hook there is no cache, so nothing is collected.
    val cache = scanContext.webViewHost?.cache ?: return null
    val webViews = ArrayList<WebView>()
    fun walk(view: View) {
        // A view that is not shown ends its branch, so WebViews inside hidden parents are skipped.
        // Children are visited depth first in index order.
        if (!view.isShown) return
        if (view is WebView) webViews.add(view)
        else if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    // Views are read on the main thread; Main.immediate runs the walk in place when already there.
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main.immediate) {
        holder.viewRoots.forEach { walk(it.view) }
    }
    if (webViews.isEmpty()) return null
    scanContext.webViewHost?.scan(holder)
    // Entries are keyed by WebView identity hash. A WebView with no entry, or an entry of another
    // type, is left out.
    val rects = synchronized(cache.entries) {
        webViews.mapNotNull { cache.entries[System.identityHashCode(it)] as? WebViewRectSnapshot }
    }
    // An empty result becomes null, the same as having no WebViews, so callers test only for null.
    return rects.ifEmpty { null }
}
