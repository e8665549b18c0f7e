// Stand-in for Flutter's KeyEmbedderResponder: the pressed-key state it keeps (physical key: the scan code, logical key: the key code).
package keyboard

import android.view.KeyEvent

class KeyboardStateTracker : KeyEventResponder {
    @JvmField val state: MutableMap<Long, Long> = HashMap()

    /** A key down records the key as pressed, a key up releases it. */
    fun handleEvent(event: KeyEvent) {
        when (event.action) {
            KeyEvent.ACTION_DOWN -> state[event.scanCode.toLong()] = event.keyCode.toLong()
            KeyEvent.ACTION_UP -> state.remove(event.scanCode.toLong())
        }
    }
}
