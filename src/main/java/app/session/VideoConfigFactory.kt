/*
 * Turns a requested quality level into the encoder settings for a screen recording, from the
 * device type, the display size and the presets for each quality.
 */
package app.session

import app.core.CodecHolder
import app.core.EncoderSelector

/**
 * The video config of a quality level (1..5, else 3): the level's preset for the device type
 * gives the share of the display width and the frame rate; the height keeps the display's
 * aspect ratio, both even.
 */
fun CodecHolder.createVideoSessionConfig(qualityLevel: Int?): app.session.VideoSessionConfig {
    val context = first as android.content.Context
    // A null or out-of-range level, such as 0 or 6, becomes 3, so the preset index below stays in
    // 0..4.
    val quality = if (qualityLevel != null && qualityLevel in 1..5) qualityLevel else 3
    val deviceType = if (device.DeviceInfo.isTablet(context)) sdk.DeviceType.TABLET else sdk.DeviceType.MOBILE
    val presets = if (deviceType == sdk.DeviceType.TABLET) sdk.CoreProvider.qualityConfigTabletBase else sdk.CoreProvider.qualityConfigMobile
    val preset = presets[quality - 1]
    val metrics = context.resources.displayMetrics
    // Scales the display width and truncates it, raises it to at least 128, then clears bit 0 to
    // make it even, so 513 becomes 512.
    val width = ((metrics.widthPixels * preset.scaleFactor).toInt().coerceAtLeast(128)) and 1.inv()
    // The product is taken as a Long and the divisor is at least 1; for example, width 540 on a
    // 1080x2400 display gives height 1200.
    val height = ((width.toLong() * metrics.heightPixels / metrics.widthPixels.coerceAtLeast(1)).toInt().coerceAtLeast(128)) and 1.inv()
    // The bitrate is width times height times fps, divided by ten, with a floor of 100000;
    // 540x1200 at 10 fps gives 648000.
    val bitrate = (width.toLong() * height * preset.fps / 10).toInt().coerceAtLeast(100_000)
    return app.session.VideoSessionConfig(
        videoQuality = quality,
        frameRate = preset.fps.toDouble(),
        profile = android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline,
        width = width,
        height = height,
        bitrate = bitrate,
        iFrameIntervalSec = 1,
        encoderBackend = (second as EncoderSelector).selectBackend(),
        deviceType = deviceType
    )
}
