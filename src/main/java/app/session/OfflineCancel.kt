/*
 * Describes a session cancelled while offline by its local id and an optional backend id, with
 * value equality over both ids.
 */
package app.session

class OfflineCancel(val localSessionId: String, val backendSessionId: String?) :
    NamedDescriptor() {
    /**
     * The name is the backend session id, so it is null when no backend id is known.
     */
    override fun getName(): String? {
        return backendSessionId
    }

    override fun getDescription(): String {
        return localSessionId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OfflineCancel) return false
        if (this.localSessionId != other.localSessionId) return false
        if (this.backendSessionId != other.backendSessionId) return false
        return true
    }

    /**
     * A null backend id adds 0, so two cancels that have the same local id and no backend id hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = localSessionId.hashCode()
        result = 31 * result + (backendSessionId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "OfflineCancel(localSessionId=$localSessionId, backendSessionId=${backendSessionId})"
}
