/*
 * Holds one caught exception as its name, its reason and its call stack lines.
 */
package app.session

internal data class CaughtException(val name: String, val reason: String, val callStack: ArrayList<String>)
