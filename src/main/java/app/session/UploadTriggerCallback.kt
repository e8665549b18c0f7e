/*
 * Copies the upload-triggered flag reported for a stopped session into a shared Boolean holder.
 */
package app.session

import kotlin.jvm.internal.Ref

internal class UploadTriggerCallback(
  private val ref: Ref.BooleanRef
) : SessionStopListener {
  override fun onSessionResult(
    sessionId: String,
    uploadTriggered: Boolean
  ) {
    ref.element = uploadTriggered
  }
}
