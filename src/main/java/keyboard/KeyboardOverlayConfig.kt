package keyboard

/** How the keyboard area is masked in captured frames: its source, its animation, how long a change is followed, and whether a label is drawn. */
data class KeyboardOverlayConfig(
    val style: OverlayStyle,
    val animation: OverlayAnimation,
    val animationDuration: Long,
    val showLabelText: Boolean
)
