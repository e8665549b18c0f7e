package com.uxcam.screenshot.screenshotTaker

/** The cross-platform side of a capture: the listener that supplies its occlusion rects, once installed. */
interface CrossPlatformDelegate {
    var listener: OcclusionRectRequestListener?
}
