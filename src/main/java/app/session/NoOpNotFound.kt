/*
 * Descriptor whose name is the backend session id, description the local id; backend defaults
 * null.
 */
package app.session

internal data class NoOpNotFound(
    val localSessionId: String,
    val backendSessionId: String? = null,
) : NamedDescriptor() {
    override fun getName(): String? = backendSessionId

    override fun getDescription(): String = localSessionId
}
