/*
 * These are aliases only; each name is the same type as its target.
 */
package app.session

/** The lifecycle states' base, under the names the state classes and their readers use. */
typealias LifecycleState = SessionState3
typealias StoppingState = Stopping
typealias Running = RunningSessionState
typealias RunningState = RunningSessionState
