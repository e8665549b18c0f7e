/*
 * Two-value enum; reordering the constants changes the ordinals callers rely on.
 */
package sdk

/** Device class that picks the video preset table; the order is read by ordinal (MOBILE 0, TABLET 1). */
enum class DeviceType {
    MOBILE,
    TABLET,
}
