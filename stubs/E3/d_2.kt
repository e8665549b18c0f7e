// Stand-in for the datatransport BackendRegistry.
package E3

interface d_2 {
    /** The backend registered under [name], or null. */
    fun find(name: String): Any?
}
