// Stands in for media3's Timeline.Period.
package playback

open class PeriodInfo
