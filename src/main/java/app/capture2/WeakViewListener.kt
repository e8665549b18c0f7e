package app.capture2

import android.view.View
import java.lang.ref.WeakReference

/**
 * Holds a capture listener together with a weak reference to its view.
 */
internal class WeakViewListener(
    view: View,
    val listener: PreDrawCaptureListener
) {
    val view: WeakReference<View> = WeakReference(view)
}
