/*
 * A fun interface, so a Kotlin lambda can act as the listener.
 */
package session

/** Receives the session entries that ask to be notified. */
fun interface EntryListener {
    fun onEntry(entry: SessionEntry)
}
