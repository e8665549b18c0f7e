/*
 * Builds "code: file" from the file's path string; a null file prints as null.
 */
package files

import com.uxcam.screenaction.log.LogMessage
import java.io.File

/** A log message with a file and a code. */
class FileLog(@JvmField val file: File?, @JvmField val code: Int) : LogMessage {
    override fun build(): String = "$code: $file"
}
