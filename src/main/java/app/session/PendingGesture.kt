package app.session

import gesture.GestureData

/** A scroll sample waiting to be combined into a trail, with the touch it belongs to. */
data class PendingGesture(val gesture: GestureData, val touchContext: TouchContext)
