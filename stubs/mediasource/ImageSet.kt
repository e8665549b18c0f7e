// Stands in for media3's TrackGroupArray.
package mediasource

import mediacommon.RenderedFrame

class ImageSet(@JvmField val groups: Array<RenderedFrame?>) {
    val count: Int get() = groups.size
    fun groupAt(index: Int): RenderedFrame? = groups[index]
}
