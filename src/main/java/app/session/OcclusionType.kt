/*
 * Only two styles, so a Kotlin when over BLUR and OVERLAY is exhaustive.
 */
package app.session

/** How an occluded screen is hidden: blurred or covered with a colour overlay. */
enum class OcclusionType {
    BLUR,
    OVERLAY
}
