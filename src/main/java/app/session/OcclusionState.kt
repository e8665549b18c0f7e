/*
 * Three stages; ordinal order follows the declaration, from CAPTURED to READY_FOR_ENCODING.
 */
package app.session

/** Processing stage of a captured frame on its way to the encoder. */
enum class OcclusionState {
    CAPTURED,
    READY_FOR_OCCLUSION,
    READY_FOR_ENCODING
}
