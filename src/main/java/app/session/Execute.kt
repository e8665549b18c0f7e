/*
 * Session data holding a local id, cancel reason, plan and start time.
 */
package app.session

data class Execute(
    val localId: String,
    val cancelReason: SessionEndReason,
    val plan: NamedDescriptor,
    val startTime: Long
) : BaseSessionData()
