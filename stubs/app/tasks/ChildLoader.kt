// Stands in for a media3 MediaPeriod child of MergingMediaPeriod.
package app.tasks

import mediasource.ImageSet
import mediasource.NodeEvent

open class ChildLoader(@JvmField var trackGroups: ImageSet) : NodeEvent {
    open fun assertPrepared() {}
}
