package com.uxcam.screenshot.screenshotTaker

/** The Flutter delegate: holds the rect listener the Flutter plugin side installs. */
class FlutterDelegate : CrossPlatformDelegate {
    @Volatile
    override var listener: OcclusionRectRequestListener? = null
}
