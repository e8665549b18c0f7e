/*
 * Carries the settings for one encoded video session and rejects invalid numbers as soon as it is
 * built. The init block checks ranges, equals and hashCode compare every constructor value, and
 * toString prints a readable summary with the codec fixed to video/avc.
 */
package app.session

import sdk.DeviceType

class VideoSessionConfig(
    @JvmField val videoQuality: Int,
    @JvmField val frameRate: Double,
    val profile: Int,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val bitrate: Int,
    val iFrameIntervalSec: Int,
    val encoderBackend: EncoderBackend,
    val deviceType: DeviceType,
) {
    /**
     * Each require throws IllegalArgumentException with the shown message, so an instance exists
     * only with videoQuality 1 to 5 and a positive frameRate, width, height, bitrate and keyframe
     * interval; profile is not checked.
     */
    init {
        require(videoQuality in 1..5) { "videoQuality must be between 1 and 5, got $videoQuality" }
        require(frameRate > 0.0) { "frameRate must be positive, got $frameRate" }
        require(width > 0) { "width must be positive, got $width" }
        require(height > 0) { "height must be positive, got $height" }
        require(bitrate > 0) { "bitrate must be positive, got $bitrate" }
        require(iFrameIntervalSec > 0) { "iFrameIntervalSec must be positive, got $iFrameIntervalSec" }
        require("video/avc".isNotBlank()) { "mime must not be blank" }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is VideoSessionConfig) {
            return false
        }
        // frameRate is compared with compareTo rather than ==, which keeps equals consistent with
        // the Double.hashCode used in hashCode.
        return videoQuality == other.videoQuality && frameRate.compareTo(other.frameRate) == 0 &&
            profile == other.profile && width == other.width && height == other.height &&
            bitrate == other.bitrate && iFrameIntervalSec == other.iFrameIntervalSec &&
            encoderBackend == other.encoderBackend && deviceType == other.deviceType
    }

    override fun hashCode(): Int {
        var result = videoQuality.hashCode()
        result = result * 31 + frameRate.hashCode()
        result = result * 31 + profile
        result = result * 31 + width
        result = result * 31 + height
        result = result * 31 + bitrate
        result = result * 31 + iFrameIntervalSec
        // fixed term for the constant codec
        result = result * 31 + 1331836730
        result = result * 31 + encoderBackend.hashCode()
        return result * 31 + deviceType.hashCode()
    }

    /**
     * bitrate is shown in whole kilobits by integer division, so 2_500_900 prints as 2500kbps;
     * profile and deviceType are left out of the text.
     */
    override fun toString(): String =
        "VideoSessionConfig(quality=$videoQuality, fps=$frameRate, resolution=${width}x$height, bitrate=${bitrate / 1000}kbps, iFrame=${iFrameIntervalSec}s, codec=video/avc, backend=$encoderBackend)"
}
