/*
 * Plain mutable fields with no locking; orientation starts at 0 and ignoreOrientation at false.
 */
package app.screenshot

/** Screenshot state shared through the platform module: the last recorded orientation and whether orientation changes are ignored. */
class MapStateSource {
    @JvmField
    var orientation: Int = 0

    @JvmField
    var ignoreOrientation: Boolean = false
}
