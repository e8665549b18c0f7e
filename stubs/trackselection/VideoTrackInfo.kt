// Stand-in for media3's DefaultTrackSelector.VideoTrackInfo.
package trackselection

import androidx.media3.common.TrackGroup

/**
 * Takes isWithinMaxConstraints as given; media3 computes it from the format and parameters.
 */
class VideoTrackInfo(
    @JvmField val groupIndex: Int,
    @JvmField val group: TrackGroup,
    @JvmField val trackIndex: Int,
    @JvmField val parameters: SelectionParameters,
    @JvmField val formatSupport: Int,
    @JvmField val mixedMimeTypeSupport: Int,
    @JvmField val isWithinMaxConstraints: Boolean,
)
