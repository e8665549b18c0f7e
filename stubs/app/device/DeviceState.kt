// Stand-in for media3's SntpClient shared state (its lock and whether the time is initialized).
package app.device

object DeviceState {
    @JvmField
    val LOCK = Any()

    @JvmField
    @Volatile
    var available: Boolean = false
}
