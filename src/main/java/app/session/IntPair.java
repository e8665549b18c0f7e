/*
 * Immutable pair of ints with value equality.
 */
package app.session;

public final class IntPair {
    public final int x;
    public final int y;

    public IntPair(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        // Comparing getClass makes equality exact-class only.
        if (other == null || IntPair.class != other.getClass()) return false;
        IntPair pointInt = (IntPair) other;
        if (y != pointInt.y) return false;
        return x == pointInt.x;
    }

    public final int hashCode() {
        // Example: x=2, y=3 gives 31+3=34, then 31*34+2=1056.
        int result = 31 + y;
        result = 31 * result + x;
        return result;
    }
}
