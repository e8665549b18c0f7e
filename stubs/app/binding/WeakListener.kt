// Stand-in for androidx.databinding WeakListener (package-private in databinding-runtime): a weak reference from an observable to its binding.
package app.binding

import androidx.databinding.ViewDataBinding
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/**
 * This holds no observable or target, unlike the databinding class, which registers one on
 * setTarget.
 */
class WeakListener<T>(binder: ViewDataBinding?, @JvmField val localFieldId: Int, queue: ReferenceQueue<ViewDataBinding>?) :
    WeakReference<ViewDataBinding>(binder, queue)
