// Stand-in for media3's Clock (elapsed real time).
package app.time

interface TimeSource {
    fun getElapsedRealtime(): Long
}
