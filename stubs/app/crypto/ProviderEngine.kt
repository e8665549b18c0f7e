// Stand-in for Tink's EngineWrapper taking a required provider (gets an engine instance from that provider).
package app.crypto

import java.security.Provider

interface ProviderEngine {
    fun getInstance(algorithm: String, provider: Provider): Any
}
