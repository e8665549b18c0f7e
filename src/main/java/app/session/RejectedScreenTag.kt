package app.session

import tracking.RejectReason

internal data class RejectedScreenTag(
    val reason: RejectReason,
) : RecordingHelper() {
    override fun toString(): String = "Rejected(reason=$reason)"
}
