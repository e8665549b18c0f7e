/*
 * SessionTrigger subtype where all instances are equal and print a fixed reason label.
 */
package app.session;

public final class InternalVerificationState extends SessionTrigger {

    @Override
    public boolean equals(final Object o) {
        return this == o || o instanceof InternalVerificationState;
    }

    @Override
    public int hashCode() {
        // Constant, matching equals treating every instance alike.
        return -319545156;
    }

    @Override
    public String toString() {
        return "Internal(reason=validateAndStartVerification)";
    }
}
