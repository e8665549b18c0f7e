package keyboard

/** Where the keyboard bounds come from: the window insets, or the change of the decor view's visible frame. */
enum class OverlayStyle { INSETS, DECOR_DELTA }
