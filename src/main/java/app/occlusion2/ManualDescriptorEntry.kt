package app.occlusion2

/**
 * blockGestures is mutable and part of the data-class equals and hashCode, so changing it alters
 * the hash of an entry used as a key.
 */
data class ManualDescriptorEntry(
    val descriptor: ManualDescriptor,
    var blockGestures: Boolean, // whether gestures should be blocked for this view
)
