// Stands in for the media3 player-internal holder that hands the player's component listener to a delayed task (library internals, not public API).
package app.callbacks

class CallbackHolder(@JvmField val callback: Any?)
