/*
 * Pairs a gesture payload with its order index and raw session time.
 */
package app.session

internal data class PayloadGestureWithOrder(
    val order: Int,
    val rawSessionTimeUs: Long,
    val gesture: TimelineGesturePayload
)
