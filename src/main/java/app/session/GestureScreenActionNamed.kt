/*
 * A session event that pairs a gesture id with the screen name resolved for it. Two events are
 * equal, and hash alike, only when both the id and the name match.
 */
package app.session

/**
 * A gesture tagged with the resolved screen name [contentName].
 */
 class GestureScreenActionNamed(
     val contentName: String,
     /** Id of the gesture. */
     val gestureId: Long
) : SessionEvent2() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is GestureScreenActionNamed &&
                    (gestureId  ==  other.gestureId) &&
                   (contentName == other.contentName)
        
    }

    override fun hashCode(): Int {
        // Combines the id first and then the name with the factor 31, over the same two fields
        // that equals compares.
        var result = gestureId.hashCode()
        result = 31 * result + contentName.hashCode()
        return result
    }

    override fun toString() = buildString {
        append("GestureScreenActionNamed(")
        append("gestureId=").append(gestureId).append(", ")
        append("contentName=").append(contentName).append(')')
    }
}
