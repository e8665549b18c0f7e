package app.session

import tracking.RejectReason as RejectionReason

/** Rejected state with its reason. */
data class RejectedState2(val reason: RejectionReason) : RecordingHelper() {
    /**
     * Compact form that shows only the reason.
     */
    override fun toString(): String = "Rejected(reason=$reason)"
}
