/*
 * Immutable set of three rage-click thresholds (tap count, interval between taps in ms, distance
 * in px), with a shared DEFAULT of 3, 500 and 50. equals compares all three fields and hashCode
 * mixes all three, so two configs with the same numbers act as the same key. toString prints each
 * field by name.
 */
package app.session;

/**
 * Configuration for Rage Click detection.
 */
public final class RageClickConfig {

    public final int minTapCount;
    public final int minTimeIntervalMs;
    public final int minDistancePx;

    public RageClickConfig(int minTapCount, int minTimeIntervalMs, int minDistancePx) {
        this.minTapCount = minTapCount;
        this.minTimeIntervalMs = minTimeIntervalMs;
        this.minDistancePx = minDistancePx;
    }

    public static final RageClickConfig DEFAULT = new RageClickConfig(
            3,    // min tap count
            500,  // min interval between taps in ms
            50    // min distance in px
    );

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(o instanceof RageClickConfig)) {
            return false;
        }
        RageClickConfig other = (RageClickConfig) o;
        if (minTapCount != other.minTapCount) {
            return false;
        }
        if (minTimeIntervalMs != other.minTimeIntervalMs) {
            return false;
        }
        return minDistancePx == other.minDistancePx;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int unchanged, so a tap count of 3 starts the hash at 93.
        // That value goes to SessionEvent2.combineInt together with the interval, and the distance
        // is then added.
        int i = Integer.hashCode(this.minTapCount) * 31;
        int combined = SessionEvent2.combineInt(minTimeIntervalMs, i);
        return Integer.hashCode(minDistancePx) + combined;
    }

    @Override
    public final String toString() {
        // The last field and the closing parenthesis are handed to appendAndClose rather than
        // appended here.
        return app.recording.StringFormatter.appendAndClose(new StringBuilder("RageClickConfig(minTapCount=").append(minTapCount)
                .append(", minTimeIntervalMs=").append(minTimeIntervalMs).append(", minDistancePx="), minDistancePx, ')');
    }
}
