/*
 * The contract every blur implementation meets, so a caller can check availability and the radius
 * limit before applying one.
 */
package blur

import android.content.Context
import android.graphics.Bitmap

/**
 * A way to blur a bitmap in place: whether it can run here, the largest radius it takes, the blur
 * itself (true when the bitmap was changed) and its name for logs.
 */
interface BlurBackend {
    fun isAvailable(): Boolean

    fun maxRadius(): Float

    fun apply(context: Context, bitmap: Bitmap, radius: Float): Boolean

    fun name(): String
}
