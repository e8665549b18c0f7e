// Stands in for the Flutter embedding's method handlers of the spellcheck (kind 9) and mousecursor (kind 1) system channels; target is the channel, whose target is the method handler the host set on it.
package handlers

import app.delegate.DelegatingHandler
import app.tasks.CancelStateManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ChannelHandler(@JvmField val kind: Int, @JvmField val target: Any?) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when {
            // The host has no spell checker session: a check finds no misspelled spans.
            kind == 9 && call.method == "SpellCheck.initiateSpellCheck" -> result.success(ArrayList<Any>())
            kind == 1 && call.method == "activateSystemCursor" -> {
                // As in Flutter, a call before the host has set the channel's method handler gets no reply.
                val handler = (target as CancelStateManager).target as DelegatingHandler? ?: return
                try {
                    handler.setCursor(call.argument<String>("kind"))
                } catch (e: Exception) {
                    return result.error("error", "Error when setting cursors: " + e.message, null)
                }
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }
}
