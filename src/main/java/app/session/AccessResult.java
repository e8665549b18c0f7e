/*
 * Immutable allow-or-deny outcome. The no-argument constructor gives an allowed result with a null
 * reason, and the other constructor gives a denied result carrying its SkipReason. Equality
 * compares the flag and the reason, with the reason compared by identity.
 */
package app.session;

public final class AccessResult {

    public final boolean allowed;

    public final SkipReason reason;

    public AccessResult() {
        this.allowed = true;
        this.reason = null;
    }

    public AccessResult(SkipReason reason) {
        this.allowed = false;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccessResult)) return false;
        AccessResult other = (AccessResult) o;
        return this.allowed == other.allowed
                && this.reason == other.reason;
    }

    @Override
    public final int hashCode() {
        // A null reason adds 0, so an allowed result hashes to Boolean.hashCode(true) * 31 = 1231
        // * 31 = 38161.
        return (this.reason == null ? 0 : this.reason.hashCode())
                + (Boolean.hashCode(this.allowed) * 31);
    }

    @Override
    public final String toString() {
        return "Result(allow="
                + this.allowed
                + ", reason="
                + this.reason
                + ")";
    }
}
