/*
 * A callable value source that also exposes the event-limit settings it runs under.
 */
package tracking

import app.session.SessionSettings

/** Supplies a value on demand (the session time) and the event limits of the current settings. */
interface ValueProvider {
    /**
     * Callable as provider(), and may return null.
     */
    operator fun invoke(): Any?

    val config: ProviderConfig
}

/** The settings a provider hands out: the event limits. */
class ProviderConfig(@JvmField val eventConfig: SessionSettings)
