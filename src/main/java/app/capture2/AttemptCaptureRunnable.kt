package app.capture2

import kotlin.jvm.internal.Ref

class AttemptCaptureRunnable(
    private val taskId: Int,
    private val holder: Ref.ObjectRef<(() -> Unit)?>
) : Runnable {
    @Override
    override fun run() {
        val task: (() -> Unit)? = this.holder.element
        // The holder backs a lateinit capture callback
        if (task == null) throw UninitializedPropertyAccessException("lateinit property attemptCapture has not been initialized")
        task.invoke()
    }
}
