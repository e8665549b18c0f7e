/*
 * Immutable session event for a recorded gesture, whose equality and hash both cover all four
 * fields.
 */
package app.session

class GestureRecordedEvent(
    val gestureId: Long,
    val snapshot: GestureSnapshot,
    val rawSessionTimeUs: Long,
    val isIgnored: Boolean
) : SessionEvent2() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GestureRecordedEvent) return false

        if (this.gestureId != other.gestureId) {
            return false
        }
        if (this.snapshot != other.snapshot) {
            return false
        }
        if (this.rawSessionTimeUs != other.rawSessionTimeUs) {
            return false
        }
        if (this.isIgnored != other.isIgnored) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = gestureId.hashCode()
        result = 31 * result + snapshot.hashCode()
        // The timestamp goes through SessionEvent2.combineLong with 31 times the running value.
        // isIgnored is then added without another multiply, and since every field used here is
        // also compared in equals, equal events hash alike.
        result = SessionEvent2.combineLong(rawSessionTimeUs, 31 * result)
        result += isIgnored.hashCode()
        return result
    }

    override fun toString(): String {
        return "GestureRecorded(gestureId=${this.gestureId}, snapshot=${this.snapshot}, rawSessionTimeUs=${this.rawSessionTimeUs}, isIgnored=${this.isIgnored})"
    }
}
