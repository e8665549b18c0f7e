/*
 * Event record with a tag, session time, optional activity name and parameter map, compared and
 * hashed by all five fields.
 */
package app.session

class ProjectedEvent(
    val tag: String,
    val rawSessionTimeUs: Long,
    val activity: String?,
    val params: HashMap<String, Any?>?,
    val isInternal: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectedEvent) return false

        if (this.tag != other.tag) {
            return false
        }
        if (this.rawSessionTimeUs != other.rawSessionTimeUs) {
            return false
        }
        if (this.activity != other.activity) {
            return false
        }
        // params is a mutable HashMap compared by content, so changing its entries changes both
        // the equality and the hash of an existing event.
        if (this.params != other.params) {
            return false
        }
        if (this.isInternal != other.isInternal) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = tag.hashCode()
        result = SessionEvent2.combineLong(rawSessionTimeUs, 31 * result)
        // Here 31 multiplies after the field hash is added, unlike the 31 * result + x form
        // elsewhere; reordering changes every hash value.
        result = 31 * (result + (activity?.hashCode() ?: 0))
        result = 31 * (result + (params?.hashCode() ?: 0))
        result += isInternal.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProjectedEvent(tag=${this.tag}, rawSessionTimeUs=${this.rawSessionTimeUs}, activity=${this.activity}, params=${this.params}, isInternal=${this.isInternal})"
    }
}
