/*
 * Occlusion settings default to a red fill, AI text occlusion off, and GPU blur and the keyboard
 * overlay on. The overlay defaults to insets style, animated with duration 8, and shows label
 * text.
 */
package app.capture

import android.graphics.Color
import keyboard.KeyboardOverlayConfig
import keyboard.OverlayAnimation
import keyboard.OverlayStyle

data class OcclusionConfig(
    val occlusionColor: Int = Color.RED,
    val enableAITextOcclusion: Boolean = false,
    val useGPUBlur: Boolean = true,
    val enableKeyboardOverlay: Boolean = true,
    val keyboardOverlayConfig: KeyboardOverlayConfig = KeyboardOverlayConfig(
        style = OverlayStyle.INSETS,
        animation = OverlayAnimation.ANIMATED,
        animationDuration = 8L,
        showLabelText = true
    )
)
