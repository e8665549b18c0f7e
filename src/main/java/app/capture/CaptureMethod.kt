/*
 * Lists three capture methods; ordinals follow declaration order, starting with PIXEL_COPY at 0.
 */
package app.capture

/** How a frame was captured. */
enum class CaptureMethod {
    PIXEL_COPY,
    LEGACY_DRAW,
    SURFACE_CONTROL_EXPERIMENTAL
}
