/*
 * Session event for a named internal event with parameters and optional activity.
 */
package app.session

import java.util.HashMap

data class InternalEventLogged(
    val name: String,
    val rawSessionTimeUs: Long,
    val params: HashMap<String, Any?>,
    val explicitActivity: String?,
) : SessionEvent2()
