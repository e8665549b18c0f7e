// Stands in for media3's MediaSource.MediaPeriodId.
package media

open class PeriodId(@JvmField val periodUid: Any?)
