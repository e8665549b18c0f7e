package app.occlusion2

/** A tracked view's occlusion state: whether gestures on it are blocked too. */
data class ViewBlockState(@JvmField val blockGestures: Boolean)
