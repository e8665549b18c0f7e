/*
 * The two verify environments, each carrying the string key that selects it.
 */
package telemetry

/** The verify environments a manifest value can select, by their key. */
enum class VerifyEnvironment(val key: String) {
    PRODUCTION("production"),
    STAGING("staging"),
}
