package keyboard

/** Whether the keyboard overlay follows the keyboard's animation. */
enum class OverlayAnimation { ANIMATED }
