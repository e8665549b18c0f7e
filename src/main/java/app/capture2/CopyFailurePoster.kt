package app.capture2

import android.os.Handler
import android.view.Choreographer
import kotlin.jvm.internal.Ref

/**
 * Callback taking a Throwable (which it ignores). Posts a runnable to the
 * handler that drops the frame callbacks and the pre-draw listener still
 * registered for the capture.
 */
internal class CopyFailurePoster(
    private val handler: Handler,
    private val frameWaitHolder: Ref.ObjectRef<Choreographer.FrameCallback?>,
    private val preDrawListenerHolder: Ref.ObjectRef<WeakViewListener?>,
    private val frameCallbackHolder: Ref.ObjectRef<Choreographer.FrameCallback?>
) : (Throwable) -> Unit {

    /**
     * The throwable is unused; cleanup is the same for every cause.
     */
    override fun invoke(cb: Throwable) {
        // Posted to the handler because Choreographer and ViewTreeObserver removal must happen on
        // the thread that owns them, whatever thread calls this.
        handler.post {
            frameWaitHolder.element?.let { Choreographer.getInstance().removeFrameCallback(it) }
            // A collected view or a dead observer means there is nothing left to remove.
            preDrawListenerHolder.element?.let { weak ->
                weak.view.get()?.viewTreeObserver?.let { obs ->
                    if (obs.isAlive) obs.removeOnPreDrawListener(weak.listener)
                }
            }
            frameCallbackHolder.element?.let { Choreographer.getInstance().removeFrameCallback(it) }
        }
    }
}
