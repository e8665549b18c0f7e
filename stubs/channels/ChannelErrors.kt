// Stand-in for Pigeon's generated createConnectionError helper.
package channels

import flutterapi.FlutterApiError

object ChannelErrors {
    @JvmStatic
    fun connectionError(channelName: String?): FlutterApiError =
        FlutterApiError("", "channel-error", "Unable to establish connection on channel: \"$channelName\".")
}
