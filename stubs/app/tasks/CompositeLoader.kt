// Stands in for media3's MergingMediaPeriod: children, pending count, merged groups and callback.
package app.tasks

import mediasource.ImageSet

open class CompositeLoader(@JvmField val children: Array<ChildLoader>, @JvmField val callback: Callback) {
    @JvmField var pendingChildren: Int = children.size
    @JvmField var mergedGroups: ImageSet? = null

    interface Callback {
        fun onPrepared(loader: CompositeLoader)
        fun onLoadRequested(loader: CompositeLoader)
    }
}
