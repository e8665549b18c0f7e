/*
 * A single callback that hands implementers an event name together with a boolean flag.
 */
package models

/** Receives a named event (with a flag) from a watcher, e.g. "text_changed" from a text input. */
interface EventSink {
    fun post(flag: Boolean, event: String)
}
