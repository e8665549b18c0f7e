package app.session

/** Why a session is held back. */
abstract class BlockReason {
    open fun getTag(): String = toString()
}

/** A cancel accepted for a session in an epoch (printed as Requested); the session may not proceed until cleared. */
typealias BlockedSession = SessionStartRequest

/** No session is blocked (NoneState, printed as None). */
val NoBlockReason: BlockReason get() = NoneState.INSTANCE
