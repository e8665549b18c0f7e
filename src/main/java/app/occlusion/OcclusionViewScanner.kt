package app.occlusion

import android.view.View
import java.util.Collections
import java.util.WeakHashMap

/**
 * The sensitive-view registry: view classes marked sensitive for every screen (static contents)
 * and single view instances marked at run time (dynamic contents, held weakly).
 */
class OcclusionViewScanner {
    @JvmField
    val staticContents: MutableSet<Class<*>> = Collections.synchronizedSet(LinkedHashSet())

    @JvmField
    val dynamicContents: MutableSet<View> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    fun hasAllStaticContents(): Boolean = staticContents.isNotEmpty()

    fun hasAllDynamicContents(): Boolean = dynamicContents.isNotEmpty()
}
