/*
 * Holds one set of capture performance measurements (average capture time, memory, CPU share, high
 * frame rate support and a recommended frame rate) as an immutable value with field-wise equality,
 * hashing and text. Nothing is derived or validated; the constructor stores its five arguments as
 * given.
 */
package app.capture;

import app.session.SessionEvent2;
import helpers.Helpers;

public final class PerformanceProfile {
    public final long averageCaptureTimeMs;
    public final int memoryUsageMB;
    public final float cpuUsagePercent;
    public final boolean supportsHighFrameRate;
    public final float recommendedFrameRate;

    /**
     * Returns false at the first differing field, in declaration order; the two float fields go
     * through Float.compare, so NaN matches NaN and 0.0 does not match -0.0, which keeps equality
     * in line with Float.hashCode.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PerformanceProfile)) {
            return false;
        } else {
            PerformanceProfile profile = (PerformanceProfile) other;
            if (this.averageCaptureTimeMs != profile.averageCaptureTimeMs) {
                return false;
            } else if (this.memoryUsageMB != profile.memoryUsageMB) {
                return false;
            } else if (Float.compare(this.cpuUsagePercent, profile.cpuUsagePercent) != 0) {
                return false;
            } else if (this.supportsHighFrameRate != profile.supportsHighFrameRate) {
                return false;
            } else {
                return Float.compare(this.recommendedFrameRate, profile.recommendedFrameRate) == 0;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Starts from Long.hashCode of the capture time times 31, then folds in memory, CPU share,
        // the high frame rate flag and finally the recommended frame rate, the same fields equals
        // checks, so equal profiles hash alike.
        int result = Long.hashCode(this.averageCaptureTimeMs) * 31;
        int memoryHash = SessionEvent2.combineInt(this.memoryUsageMB, result);
        int frameRateHash = Helpers.combineHash((Float.hashCode(this.cpuUsagePercent) + memoryHash) * 31, 31, this.supportsHighFrameRate);
        return Float.hashCode(this.recommendedFrameRate) + frameRateHash;
    }

    @Override
    public final String toString() {
        // Copies the fields to locals, then appends them in declaration order between the class
        // name and a closing parenthesis.
        long averageCaptureTimeMs = this.averageCaptureTimeMs;
        int memoryUsageMB = this.memoryUsageMB;
        float cpuUsagePercent = this.cpuUsagePercent;
        boolean supportsHighFrameRate = this.supportsHighFrameRate;
        float recommendedFrameRate = this.recommendedFrameRate;
        StringBuilder builder = new StringBuilder("PerformanceProfile(averageCaptureTimeMs=");
        builder.append(averageCaptureTimeMs);
        builder.append(", memoryUsageMB=");
        builder.append(memoryUsageMB);
        builder.append(", cpuUsagePercent=");
        builder.append(cpuUsagePercent);
        builder.append(", supportsHighFrameRate=");
        builder.append(supportsHighFrameRate);
        builder.append(", recommendedFrameRate=");
        builder.append(recommendedFrameRate);
        builder.append(')');
        return builder.toString();
    }

    public PerformanceProfile(long averageCaptureTimeMs, int memoryUsageMB, float cpuUsagePercent, boolean supportsHighFrameRate, float recommendedFrameRate) {
        this.averageCaptureTimeMs = averageCaptureTimeMs;
        this.memoryUsageMB = memoryUsageMB;
        this.cpuUsagePercent = cpuUsagePercent;
        this.supportsHighFrameRate = supportsHighFrameRate;
        this.recommendedFrameRate = recommendedFrameRate;
    }
}
