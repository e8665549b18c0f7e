/*
 * Immutable gesture trail point: a gesture code, a time in seconds and integer x and y. equals,
 * hashCode and toString all use these four fields, so equal points behave as the same key in maps
 * and sets.
 */
package app.session;

public final class GestureTrailPayload {
    public final int gesture;
    public final float timeSeconds;
    public final int x;
    public final int y;

    public GestureTrailPayload(int gesture, float timeSeconds, int x, int y) {
        this.gesture = gesture;
        this.timeSeconds = timeSeconds;
        this.x = x;
        this.y = y;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof GestureTrailPayload) {
                GestureTrailPayload that = (GestureTrailPayload) other;
                // Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f. That
                // matches Float.hashCode, so equal objects always hash alike.
                if (this.gesture != that.gesture || Float.compare(this.timeSeconds, that.timeSeconds) != 0 || this.x != that.x || this.y != that.y) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // The fields are combined in order with multiplier 31; overflow wraps and only spreads the
        // bits.
        return (((((Integer.hashCode(this.gesture) * 31) + Float.hashCode(this.timeSeconds)) * 31) + Integer.hashCode(this.x)) * 31) + Integer.hashCode(this.y);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // The label reads TimelineGestureTrailPayload, not the class name.
        sb.append("TimelineGestureTrailPayload(gesture=").append(this.gesture);
        sb.append(", timeSeconds=").append(this.timeSeconds);
        sb.append(", x=").append(this.x);
        sb.append(", y=").append(this.y);
        sb.append(')');
        return sb.toString();
    }
}
