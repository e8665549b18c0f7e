/*
 * Cancel record whose name is the nullable backend session id and whose description is the local
 * session id.
 */
package app.session

internal data class PreServiceCancel(
	val localSessionId: String,
	val sessionContext: SessionContext2?,
	val backendSessionId: String?,
	val requiresVerificationAbort: Boolean,
) : NamedDescriptor() {

	override fun getName(): String? {
		return backendSessionId
	}

	override fun getDescription(): String {
		return localSessionId
	}
}
