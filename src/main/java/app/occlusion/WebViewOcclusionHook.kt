package app.occlusion

import app.state.ActivityCountingBackgroundObserver

/**
 * The WebView hook of the new WebView occlusion pipeline; [kind] is its role id and [cache] the
 * WebView rect cache it shares with the overlay pipeline (null when that cache is off).
 */
class WebViewOcclusionHook(@JvmField val kind: Int, @JvmField val cache: ActivityCountingBackgroundObserver?)
