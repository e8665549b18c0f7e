package app.session

/** The recording's current video file, held by the session manager. */
class VideoFile(@JvmField val file: Any?)
