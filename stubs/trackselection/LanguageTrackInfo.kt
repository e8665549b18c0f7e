// Stand-in for media3's DefaultTrackSelector.TextTrackInfo (a track with the selected language).
package trackselection

import androidx.media3.common.TrackGroup

class LanguageTrackInfo(
    @JvmField val groupIndex: Int,
    @JvmField val group: TrackGroup,
    @JvmField val trackIndex: Int,
    @JvmField val parameters: SelectionParameters,
    @JvmField val formatSupport: Int,
    @JvmField val language: String?,
)
