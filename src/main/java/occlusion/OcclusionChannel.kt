/*
 * Forwards each occlusion-rect request to Dart by invoking the channel method with no arguments.
 * The ChannelResult built for the call carries this listener and the callback, so the callback is
 * answered from the channel's reply, not from this method.
 */
package occlusion

import com.uxcam.screenshot.screenshotTaker.OcclusionReadyCallback
import com.uxcam.screenshot.screenshotTaker.OcclusionRectRequestListener
import flutter.channel.ChannelResult
import io.flutter.plugin.common.MethodChannel

/**
 * The Flutter-side occlusion channel of the SDK's plugin: asks the Dart side for the rects to
 * hide ([host] is its MethodChannel); ChannelResult's occlusion kind hands the answer on.
 */
class OcclusionChannel(@JvmField val host: Any) : OcclusionRectRequestListener {
    override fun requestOcclusionRects(callback: OcclusionReadyCallback) =
        (host as MethodChannel).invokeMethod(METHOD, null, ChannelResult(3, this, callback))

    companion object {
        /** The method the Dart side answers with a list of {left, top, right, bottom} maps. */
        const val METHOD = "requestOcclusionRects"
    }
}
