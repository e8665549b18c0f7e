/*
 * A single volatile capture flag, so a write on one thread is seen by others.
 */
package app.viewmodel

/** Capture flag mirrored from the lifecycle snapshots (DispatchAdapter kind 0). */
class CaptureViewModel {
    @Volatile
    var isCapturing: Boolean = false
}
