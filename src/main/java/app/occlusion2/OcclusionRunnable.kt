/*
 * Runs one of three updates on the maps held by `host`, chosen by `mode`; the secondary
 * constructor picks mode 0. Mode 0 treats `view` as a container, resolves each stored descriptor
 * whose context matches, and registers each newly found view in `h.e` before calling `z1_2.f`.
 * Mode 1 removes `view` from every inner map of `h.v` and from `h.w`. Any other mode drops `view`
 * from `h.e`, records it in `h.i`, removes its descriptor from `h.U` and calls `z1_2.f`.
 */
package app.occlusion2

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.z1_2
import descriptor.DescriptorLookup
import signature.ContextSignature
import java.util.LinkedHashMap
import java.util.WeakHashMap

@Suppress("UNCHECKED_CAST")
class OcclusionRunnable(val mode: Int, val host: z1_2, val view: View) :
    Runnable {
    constructor(view: View, host: z1_2) : this(0, host, view)

    override fun run() {
        when (mode) {
            0 -> {
                val h = host
                val candidates = h.e as WeakHashMap<View, ViewBlockState>
                val descriptorMap = h.U as LinkedHashMap<ManualDescriptor, ManualDescriptorEntry>

                val container = view as? ViewGroup ?: return
                if (descriptorMap.isEmpty()) return

                val signature = ContextSignature.of(view.context)
                // This is null when the layout params are not `WindowManager.LayoutParams`, and
                // `matchesContext` then accepts only descriptors whose `windowType` is also null.
                val windowType = (container.layoutParams as? WindowManager.LayoutParams)?.type

                // Entries are visited in insertion order, and views already in `candidates` are
                // skipped, so the first matching entry's `blockGestures` wins.
                for (entry in descriptorMap.values) {
                    if (!entry.descriptor.matchesContext(windowType, signature)) continue

                    val resolved = entry.descriptor.findView(container)
                    if (resolved == null) continue
                    // Views in `h.i` were excluded by the default branch, so this check stops mode
                    // 0 from adding them back.
                    if ((h.i as WeakHashMap<View, Unit>).containsKey(resolved) || candidates.containsKey(resolved)) continue

                    candidates[resolved] =
                        ViewBlockState(
                            blockGestures = entry.blockGestures, // Use the stored preference
                        )
                    z1_2.f(resolved, h)
                }
            }

            1 -> {
                val h = host
                val viewsByCodeMap = h.v as WeakHashMap<*, WeakHashMap<View, *>>
                for (codeSet in viewsByCodeMap.values) {
                    codeSet.remove(view)
                }
                (h.w as WeakHashMap<View, *>).remove(view)
            }

            else -> {
                val h = host
                (h.e as WeakHashMap<View, *>).remove(view)
                (h.i as WeakHashMap<View, Unit>)[view] = Unit
                // When the descriptor has an id, `ManualDescriptor.equals` ignores the path and
                // class name, so this removes any key with the same id and context.
                DescriptorLookup.descriptorOf(view)?.let { descriptor ->
                    (h.U as LinkedHashMap<ManualDescriptor, *>).remove(descriptor)
                }
                z1_2.f(view, h)
            }
        }
    }
}
