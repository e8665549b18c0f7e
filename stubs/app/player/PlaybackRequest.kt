// Stands in for an unidentified library request type read by VerifyEndpoints' merged dead code (resolveDefault).
package app.player

class PlaybackRequest(@JvmField val payload: Any?)
