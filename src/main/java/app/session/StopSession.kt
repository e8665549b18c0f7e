package app.session

/**
 * Stops the current session and uploads the recording if skipUpload is false.
 */
internal data class StopSession(
  val stopReason: SessionStopReason = SessionStopReason.BACKGROUND,
  val skipUpload: Boolean
) : BasePolicy()
