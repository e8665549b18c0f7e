package app.core

/**
 * A merged holder whose [kind] selects its role; the Flutter channel keeps its codec owner in
 * [owner]. Its companion holds the host platform name.
 */
class CodecHolder(@JvmField val kind: Int) {

    /** The object this holder serves (the method codec owner for the channel reply). */
    @JvmField
    var owner: Any? = null

    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null
    @JvmField var fourth: Any? = null
    @JvmField var fifth: Any? = null

    /** The timeline holder of AppComponent.getCodecHolder: session repository, fragment tracker, config, time generator, encode state. */
    constructor(repository: Any?, fragmentTracker: Any?, configRepository: Any?, timeGenerator: Any?, encodeState: Any?) : this(1) {
        first = repository; second = fragmentTracker; third = configRepository; fourth = timeGenerator; fifth = encodeState
    }

    /** The instant repository of the timeline controller: time repository, upload parameters, entries. */
    constructor(timeRepository: Any?, uploadParams: Any?, entries: Any?) : this(2) {
        first = timeRepository; second = uploadParams; third = entries
    }

    /** The video-config builder of a session start: the context's display and the encoder selector. */
    constructor(context: android.content.Context, encoderSelector: EncoderSelector) : this(3) {
        first = context; second = encoderSelector
    }

    /**
     * The video config of a quality level (1..5, else 3): the level's preset for the device type
     * gives the share of the display width and the frame rate; the height keeps the display's
     * aspect ratio, both even.
     */
    fun createVideoSessionConfig(qualityLevel: Int): app.session.VideoSessionConfig {
        val context = first as android.content.Context
        val quality = if (qualityLevel in 1..5) qualityLevel else 3
        val deviceType = if (device.DeviceInfo.isTablet(context)) sdk.DeviceType.TABLET else sdk.DeviceType.MOBILE
        val presets = if (deviceType == sdk.DeviceType.TABLET) sdk.CoreProvider.qualityConfigTabletBase else sdk.CoreProvider.qualityConfigMobile
        val preset = presets[quality - 1]
        val metrics = context.resources.displayMetrics
        val width = ((metrics.widthPixels * preset.scaleFactor).toInt().coerceAtLeast(128)) and 1.inv()
        val height = ((width.toLong() * metrics.heightPixels / metrics.widthPixels.coerceAtLeast(1)).toInt().coerceAtLeast(128)) and 1.inv()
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

    /** Lowest log level written (ordinal of Verbose.LogLevel) when this holder filters a debug log. */
    @JvmField var minLevel: Int = 0

    fun isLoggable(level: com.uxcam.screenaction.log.Verbose.LogLevel): Boolean = level.ordinal >= minLevel

    companion object {
        /**
         * The cross-platform framework the SDK runs under ("flutter", "xamarin"...), set by the
         * framework's plugin; empty for a native app.
         */
        @JvmField
        @Volatile
        var platform: String = ""
    }
}
