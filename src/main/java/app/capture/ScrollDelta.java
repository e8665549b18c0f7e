/*
 * Immutable pair of float offsets with value equality, hashing and text.
 */
package app.capture;

public final class ScrollDelta {
    public final float dx;
    public final float dy;

    public ScrollDelta(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScrollDelta)) {
            return false;
        }
        ScrollDelta scrollDelta = (ScrollDelta) obj;
        // Float.compare makes NaN equal NaN and 0.0 differ from -0.0, in step with Float.hashCode
        // below.
        if (Float.compare(this.dx, scrollDelta.dx) != 0) {
            return false;
        }
        return Float.compare(this.dy, scrollDelta.dy) == 0;
    }

    @Override
    public final int hashCode() {
        // Equivalent to 31 × hash(dx) + hash(dy), the usual two-field fold.
        return Float.hashCode(this.dy) + (Float.hashCode(this.dx) * 31);
    }

    @Override
    public final String toString() {
        return "ScrollDelta(dx=" + this.dx + ", dy=" + this.dy + ")";
    }
}
