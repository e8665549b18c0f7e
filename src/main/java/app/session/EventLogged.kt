/*
 * Value-style session event whose equality, hash and text form all use the same three fields:
 * name, sessionTimeUs and params.
 */
package app.session

/**
 * Session event for a custom event logged by name, with optional parameters.
 */
class EventLogged(
    val name: String,
    val sessionTimeUs: Long,
    val params: HashMap<String, Any>?
) : SessionEvent2() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventLogged) return false

        if (name != other.name) return false
        if (sessionTimeUs != other.sessionTimeUs) return false
        if (params != other.params) return false

        return true
    }

    override fun toString(): String = "EventLogged(" +
            "name=$name" +
            ", rawSessionTimeUs=$sessionTimeUs" +
            ", params=$params" +
            ")"

    /**
     * Mixes name times 31, then sessionTimeUs through SessionEvent2.combineLong, then adds the
     * params hash or 0 when params is null; equal events therefore hash alike, and a null map
     * hashes like an empty contribution.
     */
    override fun hashCode(): Int {
        var result = name.hashCode() * 31
        result = SessionEvent2.combineLong(sessionTimeUs, result)
        result = result + (params?.hashCode() ?: 0)
        return result
    }


}
