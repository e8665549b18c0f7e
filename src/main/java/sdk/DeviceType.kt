package sdk

/** Picks the video-quality preset table. */
enum class DeviceType {
    MOBILE,
    TABLET,
}
