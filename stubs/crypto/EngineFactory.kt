// Stands in for Tink's EngineWrapper engine factory.
package crypto

interface EngineFactory {
    fun create(algorithm: String, provider: java.security.Provider?): Any?
}
