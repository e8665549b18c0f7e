/*
 * Describes the size of a bitmap to request, with the config fixed to ARGB_8888. Equality and
 * hashing cover width, height and config, as a data class would.
 */
package app.capture

import android.graphics.Bitmap

class ResourceRequirements(
    val width: Int,
    val height: Int
) {
    val config: Bitmap.Config = Bitmap.Config.ARGB_8888

    /**
     * copy can only change the size; the config always stays ARGB_8888.
     */
    fun copy(
        width: Int = this.width,
        height: Int = this.height
    ): ResourceRequirements = ResourceRequirements(width, height)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResourceRequirements) return false
        return width == other.width && height == other.height && config == other.config
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + config.hashCode()
        return result
    }

    override fun toString(): String =
        "ResourceRequirements(width=$width, height=$height, config=$config)"
}
