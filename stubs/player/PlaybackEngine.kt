// Stands in for media3's Player as the analytics collector reads its timeline.
package player

interface PlaybackEngine {
    fun snapshot(): Any?
}
