/*
 * Records whether a blur was applied, which backend applied it, and the scale factor.
 */
package blur

data class BlurResult(
    val applied: Boolean,
    val backend: String,
    val scaleFactor: Float,
)
