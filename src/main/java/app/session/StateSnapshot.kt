package app.session

/** State, rate state, block and epoch of the lifecycle, taken at one moment. */
data class StateSnapshot(
    val state: SessionState3,
    val rateState: RateState,
    val blockedSession: BlockReason,
    val epoch: Long,
)
