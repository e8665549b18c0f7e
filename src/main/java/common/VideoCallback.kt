package common

import java.io.File

/** Told the final video file when post-processing completes; keeps its recorder and source file. */
abstract class VideoCallback(@JvmField val recorderRef: Any?, @JvmField val sourceFile: Any?) {
    abstract fun onComplete(file: File)
}
