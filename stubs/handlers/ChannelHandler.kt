// Stands in for the Flutter embedding's system-channel message handlers (spellcheck, mousecursor); answers null.
package handlers

import channels.MessageHandler
import channels.ReplySender

class ChannelHandler(@JvmField val kind: Int, @JvmField val target: Any?) : MessageHandler {
    override fun handleSemanticsAction(action: Any?, result: ReplySender) {
        result.reply(null)
    }
}
