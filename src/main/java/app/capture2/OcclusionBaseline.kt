package app.capture2

/**
 * The occlusion rects and scroll positions taken in the frame right before a window copy, which
 * correctForScroll shifts by the scroll until the copy completes: the frame's measurement.
 */
typealias OcclusionBaseline = FrameMeasurement
