package app.session

/** Why a session is held back. */
abstract class BlockReason {
    open fun getTag(): String = toString()
}

/** A cancel accepted for [sessionId] in [epoch]; the session may not proceed until cleared. */
data class BlockedSession(
    val epoch: Long,
    val sessionId: String,
    val cancelReason: Int,
) : BlockReason() {
    override fun getTag(): String = sessionId
}

/** No session is blocked. */
object NoBlockReason : BlockReason()
