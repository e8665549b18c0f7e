/*
 * Two small wrappers. One pairs a device's codec holder with its encoder backend. The other reads
 * fallback screen-video values from a recording config on every call, so changes to the config
 * show up at once.
 */
package app.session

import app.core.CodecHolder

/** The video services of this device: the codec settings holder and the encoder backend its selector picks. */
class ServiceBundle(@JvmField val codecs: CodecHolder, @JvmField val backend: EncoderBackend)

/**
 * The screen-video settings a recording without a verified video config falls back to, read from
 * the component's recording config (width is the video's short side, frame time in ms).
 */
class VideoSettings(private val config: RecordingConfig2) {

    fun getScreen(): Screen = Screen(config)

    /**
     * Example: a frame time of 33 ms gives 1000/33 = 30 fps by integer division, and any frame
     * time above 1000 gives 0.
     */
    class Screen(private val config: RecordingConfig2) {
        /** The video's short side in pixels. */
        fun getHeight(): Int = config.screenVideoWidth

        /** Frames per second from the frame time; 0 when no frame time is set. */
        fun getFps(): Int = if (config.screenVideoFrameTime > 0) 1000 / config.screenVideoFrameTime else 0

        /** Video is recorded while a video width is configured. */
        fun isScreenVideoEnabled(): Boolean = config.screenVideoWidth > 0
    }
}
