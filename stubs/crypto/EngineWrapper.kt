// Stands in for Tink's EngineWrapper (getInstance by algorithm).
package crypto

interface EngineWrapper {
    fun getInstance(algorithm: String): Any?
}
