package session

import comm.FileIndex

/** Records the files of a session into its [index]. */
open class FileRecorder(@JvmField val index: FileIndex)
