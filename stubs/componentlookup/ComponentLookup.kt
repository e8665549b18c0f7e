// Stand-in for Firebase components' ComponentContainer.
package componentlookup

interface ComponentLookup {
    fun get(type: Class<*>): Any?
}
