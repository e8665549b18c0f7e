// Stands in for media3 ExoPlayer's internal listener-event lambdas; kind 2 is the skip-silence change (Player.EVENT_SKIP_SILENCE_ENABLED_CHANGED).
package app.player

import androidx.media3.common.Player
import androidx.media3.common.util.ListenerSet

class ListenerEventAction(private val kind: Int, private val value: Boolean) : ListenerSet.Event<Player.Listener> {
    override fun invoke(listener: Player.Listener) {
        if (kind == 2) listener.onSkipSilenceEnabledChanged(value)
    }
}
