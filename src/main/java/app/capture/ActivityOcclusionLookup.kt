/*
 * Checks the held activity with the probe, then returns its positive count, or -1 when disabled or
 * not positive.
 */
package app.capture

import app.core.ActivityProbe

class ActivityOcclusionLookup(
    private val probe: ActivityProbe,
    private val viewContext: ActivityHolder
) {

    suspend operator fun invoke(): Int {
        probe.check(viewContext.activity)
        // The count is only read while the probe is enabled.
        return if (!probe.enabled || probe.state.count <= 0) -1 else probe.state.count
    }
}
