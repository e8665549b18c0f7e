// Stand-in for the smart_auth Flutter plugin class (its attached activity and pending result).
package app.pinput

import android.app.Activity
import flutter.channel.ChannelResult

open class DeviceEnvironment {
    @JvmField var activity: Activity? = null
    @JvmField var pendingResult: ChannelResult? = null
}
