/*
 * Classifies upload failures; UNKNOWN covers anything the other five do not.
 */
package app.session

/** Why an upload failed: transport, a rejected file, the server, the client request, or a missing upload config. */
enum class FailureKind {
    NETWORK,
    VALIDATION,
    SERVER,
    CLIENT,
    CONFIG,
    UNKNOWN
}
