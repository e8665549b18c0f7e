/*
 * Resumable state for a suspended handleVerificationSuccess call: label records where to continue,
 * and the fields keep values across suspension. Each resume stores the result and re-enters that
 * method with this object.
 */
package app.session

import kotlin.jvm.internal.Ref
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StateMachineContinuation(
    @JvmField val owner: SessionManager,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    @JvmField var label = 0
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var resultRef: Ref.ObjectRef<Any?>? = null
    @JvmField var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The high bit of the label marks a resumed call.
        label = label or Int.MIN_VALUE
        return owner.handleVerificationSuccess(null, null, null, null, this)
    }
}
