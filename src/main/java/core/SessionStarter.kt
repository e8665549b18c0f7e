package core

/**
 * Session starter built by AppComponent.getSessionStarter from the data sender, the fact log and
 * two lazy providers (the lifecycle holder's product and the screen action controller).
 */
class SessionStarter(
    @JvmField val sessionController: Any,
    @JvmField val factLog: Any,
    @JvmField val context: () -> Any?,
    @JvmField val screenActionController: () -> Any?
)
