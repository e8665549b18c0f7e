/*
 * Descriptor whose name is the backend session id, description the local id; backend defaults to
 * null.
 */
package app.session

internal data class NoOpAlreadyCancelled(
    val localSessionId: String,
    val backendSessionId: String? = null,
) : NamedDescriptor() {
    override fun getName(): String? = backendSessionId

    override fun getDescription(): String = localSessionId
}
