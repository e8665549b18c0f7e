/*
 * When run, delivers a stored value to a Flutter channel result; any kind other than 3 does
 * nothing.
 */
package app.tasks

import flutter.channel.ChannelResult
import io.flutter.plugin.common.MethodChannel

/**
 * A posted result; kind 3 delivers a success value to the result that a main-thread wrapper holds.
 */
class ResultRunnable(private val kind: Int, private val wrapper: ChannelResult, private val value: Any?) : Runnable {
    override fun run() {
        // The wrapper's payload must be a MethodChannel.Result.
        if (kind == 3) (wrapper.payload as MethodChannel.Result).success(value)
    }
}
