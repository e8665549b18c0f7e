package app.session

/**
 * All the context needed to complete a session.
 */
data class SessionContext(
  /** Duration of the session */
  val duration: Int,
  /** Number of interactions */
  val interactionCount: Int,
  /** True if session ended due to crash */
  val isCrashed: Boolean,
  /** Set of events that occurred during session */
  val events: Set<String>,
  /** Set of unique screen names visited */
  val screens: Set<String>,
)
