// Stands in for an unidentified library time source holding a fixed starting time.
package time

class TimeSource(@JvmField val time: Long)
