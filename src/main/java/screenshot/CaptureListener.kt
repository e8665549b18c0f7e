package screenshot

import capture.CaptureHook

/** Passes capture events to its hook. */
class CaptureListener(@JvmField val hook: CaptureHook)
