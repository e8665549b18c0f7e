package app.session

import app.session.StopReason as SessionStopReason

/**
 * Stops the current session and uploads the recording if skipUpload is false.
 */
internal data class StopSession(
  val stopReason: SessionStopReason = SessionStopReason.BACKGROUND,
  val skipUpload: Boolean
) : BasePolicy()
