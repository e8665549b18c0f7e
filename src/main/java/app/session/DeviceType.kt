/*
 * Mobile or tablet form factor; the choice decides which quality presets apply.
 */
package app.session

/** Picks the video-quality preset table. */
enum class DeviceType {
    MOBILE,
    TABLET,
}
