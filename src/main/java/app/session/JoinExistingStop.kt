/*
 * Descriptor whose name is the backend session id, description the local id.
 */
package app.session

internal data class JoinExistingStop(
    val localSessionId: String,
    val backendSessionId: String?,
) : NamedDescriptor() {
    override fun getName(): String? = backendSessionId

    override fun getDescription(): String = localSessionId
}
