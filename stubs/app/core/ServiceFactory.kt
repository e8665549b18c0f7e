// Stand-in for a client factory that creates a named service for a base URL.
package app.core

interface ServiceFactory {
    fun create(baseUrl: String?, name: String): Any?
}
