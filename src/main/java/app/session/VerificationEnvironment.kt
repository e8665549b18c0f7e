/*
 * Describes an environment kind, with an optional base URL and headers that default to none.
 */
package app.session

data class VerificationEnvironment(
    val type: EnvironmentKind,
    val baseUrl: String? = null,
    val customHeaders: Map<String, String> = emptyMap()
)
