package session

/** Failure hook of a screen report. */
object ScreenTasks {
    @JvmStatic
    fun onError(task: ScreenTask) {
        com.uxcam.screenaction.log.Verbose.debugE("Screen report failed: " + (task.event as? ScreenEvent)?.name)
    }
}
