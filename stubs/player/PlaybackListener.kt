// Stands in for media3's DefaultAnalyticsCollector (core: its period-queue tracker and player).
package player

open class PlaybackListener(@JvmField val core: Core) {
    class Core(@JvmField val tracker: com.google.crypto.tink.internal.p_2, @JvmField val control: Any?)
}
