package app.capture2

/** How a window root is treated when a frame is composed: the activity's own window, an overlay drawn on top, or left out. */
enum class OverlayKind { BASE, OVERLAY, IGNORED }
