// Stand-in for androidx.databinding CreateWeakListener (package-private in databinding-runtime): makes the weak listener of one observed field.
package app.binding

import androidx.databinding.ViewDataBinding
import java.lang.ref.ReferenceQueue

interface CreateWeakListener {
    fun create(viewDataBinding: ViewDataBinding?, localFieldId: Int, referenceQueue: ReferenceQueue<ViewDataBinding>?): WeakListener<*>?
}
