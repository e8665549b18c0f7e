// Stands in for an unidentified library's merged task (kind 20: a log level and a list of entries, scheduled by SurfaceFunction2's other branch); what the library does with them is not known, so it does nothing.
package app.tasks

class TaskRunnable(@JvmField val kind: Int, @JvmField val level: Int?, @JvmField val entries: List<*>?) : Runnable {
    override fun run() {
    }
}
