/*
 * Groups a session's cancel state, a mutex, a state flow and an optional completion time; the
 * no-argument constructor starts both states at IDLE with no completion time.
 */
package app.session

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex

internal data class SessionCancelEntry(
    val state: CancelState,
    val mutex: Mutex,
    val stateFlow: MutableStateFlow<CancelState>,
    val completedAtMs: Long?
) {
    constructor() : this(CancelState.IDLE, Mutex(), MutableStateFlow(CancelState.IDLE), null)
}
