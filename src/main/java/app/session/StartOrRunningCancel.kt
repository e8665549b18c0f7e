/*
 * Cancel record with a required session context; getName returns the nullable backend session id,
 * getDescription the local id.
 */
package app.session

internal data class StartOrRunningCancel(
	val localSessionId: String,
	val sessionContext: SessionContext2,
	val backendSessionId: String?,
) : NamedDescriptor() {

	override fun getName(): String? {
		return backendSessionId
	}

	override fun getDescription(): String {
		return localSessionId
	}
}
