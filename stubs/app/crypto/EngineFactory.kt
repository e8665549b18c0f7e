// Stand-in for Tink's EngineWrapper (creates a JCA engine instance for an algorithm and optional provider).
package app.crypto

import java.security.Provider

interface EngineFactory {
    fun createInstance(transformation: String, provider: Provider?): Any
}
