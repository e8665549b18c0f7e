/*
 * One of four backend targets, chosen for each verification.
 */
package app.session

/** Which backend a verification goes to. */
enum class EnvironmentKind {
    PRODUCTION,
    STAGING,
    DEVELOPMENT,
    CUSTOM,
}
