// Stand-in for Tink's EngineFactory provider policy (an engine instance from the first provider that works).
package app.crypto

interface ProviderFactory {
    fun getCipherInstance(algorithm: String): Any?
}
