/*
 * IOException subclass whose first constructor builds its message from a file, an optional related
 * file and an optional reason; the other constructors pass their arguments straight to
 * IOException.
 */
package app.tasks

import java.io.File
import java.io.IOException

/** [IOException] whose message can name a file, a second file it relates to, and a reason. */
open class FileOperationException : IOException {
    constructor(file: File, other: File?, reason: String?) : super(buildMessage(file, other, reason))

    constructor() : super()

    constructor(message: String?) : super(message)

    constructor(message: String?, cause: Throwable?) : super(message, cause)

    constructor(cause: Throwable?) : super(cause)

    private companion object {
        // Null parts are left out: file a, other b and reason "locked" give "a -> b: locked",
        // while file a alone gives "a".
        fun buildMessage(file: File, other: File?, reason: String?): String {
            val builder = StringBuilder(file.toString())
            if (other != null) {
                builder.append(" -> $other")
            }
            if (reason != null) {
                builder.append(": $reason")
            }
            return builder.toString()
        }
    }
}
