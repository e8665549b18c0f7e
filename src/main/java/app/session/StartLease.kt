package app.session

/** Start lease for a local session. */
data class StartLease(
    val epoch: Long,
    val localSessionId: String
)
