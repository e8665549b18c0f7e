/*
 * Holds an upload outcome: a success flag and an optional error message. Equality, the hash and
 * the string form all use both fields, so results with the same flag and message compare equal.
 */
package app.session

 class FileUploadResult(
    val errorMessage: String?,
    val success: Boolean
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is FileUploadResult &&
                   (success  ==  other.success) &&
               (errorMessage == other.errorMessage)
    }

    override fun hashCode(): Int {
        var result = success.hashCode()
        // A null message adds 0 here.
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString() = buildString {
        append("FileUploadResult(")
        append("success=").append(success).append(", ")
        append("errorMessage=").append(errorMessage).append(')')
    }
}
