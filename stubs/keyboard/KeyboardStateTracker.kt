// Stand-in for Flutter's KeyEmbedderResponder: the pressed-key state it keeps.
package keyboard

class KeyboardStateTracker : KeyEventResponder {
    @JvmField val state: MutableMap<Long, Long> = HashMap()
}
