// Stands in for media3 ExoPlayer's internal component listener and the player state it reaches (the skip-silence flag and the listener set), which are private to the library.
package app.player

import androidx.media3.common.Player
import androidx.media3.common.util.ListenerSet

class PlayerComponentListener(@JvmField val player: PlayerInternals)

class PlayerInternals(@JvmField val listeners: ListenerSet<Player.Listener>) {
    @JvmField
    var enabledState: Boolean = false
}
