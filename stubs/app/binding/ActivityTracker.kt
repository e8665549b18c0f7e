// Stand-in for androidx.databinding's WeakPropertyListener (observes an Observable for one field of a binding through a WeakListener).
package app.binding

import androidx.databinding.ViewDataBinding
import java.lang.ref.ReferenceQueue

class ActivityTracker(binder: ViewDataBinding?, localFieldId: Int, referenceQueue: ReferenceQueue<ViewDataBinding>?) {
    @JvmField
    val listener: WeakListener<Any> = WeakListener(binder, localFieldId, referenceQueue)
}
