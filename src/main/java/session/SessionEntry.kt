/*
 * An entry that decides for itself whether it should be notified.
 */
package session

/** A session entry the entries-notify task hands to the listener when it asks to be notified. */
interface SessionEntry {
    fun shouldNotify(): Boolean
}
