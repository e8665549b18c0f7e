// Stand-in for media3's DefaultTrackSelector.TrackInfo.Factory.
package trackselection

import androidx.media3.common.TrackGroup
import com.google.common.collect.ImmutableList

interface TrackInfoFactory {
    fun buildMediaSamples(groupIndex: Int, group: TrackGroup, supports: IntArray): ImmutableList<Any>
}
