package app.video

/** The video file being finalised. */
class FileHolder(@JvmField val file: Any?)
