// Stands in for media3's media-period queue as the analytics collector reads it.
package collect

interface PeriodSource {
    fun periods(): List<Any?>
}
