/*
 * Immutable value of a gesture code, seconds and an x, y position, with field-by-field equality
 * and a hash covering all four fields.
 */
package app.session;

public final class GestureTrailSnapshot {
    public final int gesture;
    public final float timeSeconds;
    public final int x;
    public final int y;

    public GestureTrailSnapshot(final int gesture, final float time, final int x, final int y) {
        this.gesture = gesture;
        this.timeSeconds = time;
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GestureTrailSnapshot)) {
            return false;
        }
        GestureTrailSnapshot other = (GestureTrailSnapshot) o;
        return this.gesture == other.gesture
                && Float.compare(this.timeSeconds, other.timeSeconds) == 0
                && this.x == other.x
                && this.y == other.y;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31; gesture 1 with time 0.0f gives 31, then (0 + 31) * 31 = 961
        // before x is mixed in.
        int result = Integer.hashCode(gesture) * 31;
        result = (Float.hashCode(timeSeconds) + result) * 31;
        result = SessionEvent2.combineInt(x, result);

        return Integer.hashCode(y) + result;
    }

    @Override
    public String toString() {
        // y and the closing parenthesis go to appendAndClose.
        return app.recording.StringFormatter.appendAndClose(new StringBuilder("GestureTrailSnapshot(gesture=").append(gesture)
                .append(", timeSeconds=").append(timeSeconds)
                .append(", x=").append(x)
                .append(", y="), y, ')');
    }
}
