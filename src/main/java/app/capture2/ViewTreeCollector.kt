/*
 * Finds the surface views under a root through telemetry and returns them copied into a new
 * ArrayList; every kind takes the same path.
 */
package app.capture2

import android.view.View
import app.telemetry.Telemetry

class ViewTreeCollector(
    val kind: Int,
    val collector: Telemetry
) : (View) -> Any? {

    override fun invoke(root: View): Any? {
        when (this.kind) {
            0 -> {
                val results = ArrayList<View>()
                // Callers get a fresh list they can change without altering the collection
                // telemetry returned.
                results.addAll(collector.findSurfaceViews(root))
                return results
            }
            else -> {
                val results = ArrayList<View>()
                results.addAll(collector.findSurfaceViews(root))
                return results
            }
        }
    }
}
