package recording

import java.io.File

/** Options for post-processing a finished video: where the remuxed file goes and whether to encrypt it. */
class VideoOptions(@JvmField val outputFile: File?, @JvmField val encrypt: Boolean)
