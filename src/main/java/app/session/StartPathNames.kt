/*
 * Gives start-path types second names: two aliases for the failure reason, two flag accessors on
 * the startup precheck result and a controller alias for StartGateway.
 */
package app.session

// Other names under which the start path reaches its types.
typealias VerificationFailureReason = FailureReason
typealias FailureType = FailureReason

/** The names LifecycleCoordinator reads the startup precheck's two flags under. */
internal val StartupPrecheckResult.hasStartupProvider get() = initProviderAvailable
internal val StartupPrecheckResult.hasProcessLifecycleOwner get() = processLifecycleSupported

/** The interface SessionManager implements: the start side the cancel path reaches as StartGateway. */
internal typealias SessionController = StartGateway
