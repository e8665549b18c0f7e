/*
 * Bundles the capture timeouts, fallback size limits, pool size, feature switches and velocity
 * threshold into an immutable value with field-wise equality, hashing and text. The no-argument
 * constructor supplies defaults, and copyWith derives a new instance in which a bit mask decides
 * which of three settings come from the source and which are replaced, while the rest are copied.
 * enableFallback has no parameter and is set to true by the constructor, so every instance has it
 * on.
 */
package app.capture;

import app.recording.StringFormatter;
import app.session.SessionEvent2;
import helpers.Helpers;

public final class OrchestratorConfig {
    public final boolean enableFallback;
    public final boolean enableOcclusionProcessing;
    public final boolean enableScrollDeltaCompensation;
    public final boolean enableVelocityGating;
    public final int fallbackMaxHeight;
    public final int fallbackMaxWidth;
    public final int maxCompensationPx;
    public final long captureTimeoutMs;
    public final long fallbackTimeoutMs;
    public final long gatingTimeoutMs;
    public final long maxPoolSizeBytes;
    public final float velocityThresholdPxPerMs;

    /**
     * A set bit in mask keeps the source's value: 32 for maxPoolSizeBytes, 64 for
     * enableOcclusionProcessing, 128 for enableScrollDeltaCompensation; a clear bit uses the
     * argument, or true for occlusion processing, which has no argument. Other bits are ignored.
     * Example: mask 64 with arguments 1000 and false gives a pool of 1000 bytes, the source's
     * occlusion flag and scroll compensation off; mask 0 forces occlusion processing on; mask 224
     * copies all three from the source.
     */
    public static OrchestratorConfig copyWith(OrchestratorConfig config, long maxPoolSizeBytes, boolean enableScrollDeltaCompensation, int mask) {
        maxPoolSizeBytes = (mask & 32) != 0 ? config.maxPoolSizeBytes : maxPoolSizeBytes;
        boolean enableOcclusionProcessing = (mask & 64) != 0 ? config.enableOcclusionProcessing : true;
        enableScrollDeltaCompensation = (mask & 128) != 0 ? config.enableScrollDeltaCompensation : enableScrollDeltaCompensation;
        int maxCompensationPx = config.maxCompensationPx;
        boolean enableVelocityGating = config.enableVelocityGating;
        float velocityThresholdPxPerMs = config.velocityThresholdPxPerMs;
        long gatingTimeoutMs = config.gatingTimeoutMs;
        return new OrchestratorConfig(config.captureTimeoutMs, config.fallbackTimeoutMs, config.fallbackMaxWidth, config.fallbackMaxHeight, maxPoolSizeBytes, enableOcclusionProcessing, enableScrollDeltaCompensation, maxCompensationPx, enableVelocityGating, velocityThresholdPxPerMs, gatingTimeoutMs);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other instanceof OrchestratorConfig) {
                OrchestratorConfig config = (OrchestratorConfig) other;
                // Every field is compared; floats go through Float.compare, so NaN equals NaN
                // while 0.0 and -0.0 differ, matching Float.hashCode.
                if (this.captureTimeoutMs == config.captureTimeoutMs && this.fallbackTimeoutMs == config.fallbackTimeoutMs && this.enableFallback == config.enableFallback && this.fallbackMaxWidth == config.fallbackMaxWidth && this.fallbackMaxHeight == config.fallbackMaxHeight && this.maxPoolSizeBytes == config.maxPoolSizeBytes && this.enableOcclusionProcessing == config.enableOcclusionProcessing && this.enableScrollDeltaCompensation == config.enableScrollDeltaCompensation && this.maxCompensationPx == config.maxCompensationPx && this.enableVelocityGating == config.enableVelocityGating && Float.compare(this.velocityThresholdPxPerMs, config.velocityThresholdPxPerMs) == 0 && this.gatingTimeoutMs == config.gatingTimeoutMs) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 in the order equals checks them, so equal
        // configurations give equal hashes.
        int result = Long.hashCode(this.captureTimeoutMs) * 31;
        int hash = Helpers.combineHash(SessionEvent2.combineLong(this.fallbackTimeoutMs, result), 31, this.enableFallback);
        int widthHash = SessionEvent2.combineInt(this.fallbackMaxWidth, hash);
        int heightHash = SessionEvent2.combineInt(this.fallbackMaxHeight, widthHash);
        int flagsHash = Helpers.combineHash(Helpers.combineHash(SessionEvent2.combineLong(this.maxPoolSizeBytes, heightHash), 31, this.enableOcclusionProcessing), 31, this.enableScrollDeltaCompensation);
        int gatingHash = Helpers.combineHash(SessionEvent2.combineInt(this.maxCompensationPx, flagsHash), 31, this.enableVelocityGating);
        int velocityHash = (Float.hashCode(this.velocityThresholdPxPerMs) + gatingHash) * 31;
        return Long.hashCode(this.gatingTimeoutMs) + velocityHash;
    }

    @Override
    public final String toString() {
        // The last value and the closing parenthesis are passed to StringFormatter.appendAndClose
        // instead of being appended here.
        return StringFormatter.appendAndClose(new StringBuilder("OrchestratorConfig(captureTimeoutMs=").append(this.captureTimeoutMs)
                .append(", fallbackTimeoutMs=").append(this.fallbackTimeoutMs).append(", enableFallback=").append(this.enableFallback)
                .append(", fallbackMaxWidth=").append(this.fallbackMaxWidth).append(", fallbackMaxHeight=").append(this.fallbackMaxHeight)
                .append(", maxPoolSizeBytes=").append(this.maxPoolSizeBytes).append(", enableOcclusionProcessing=").append(this.enableOcclusionProcessing)
                .append(", enableScrollDeltaCompensation=").append(this.enableScrollDeltaCompensation).append(", maxCompensationPx=").append(this.maxCompensationPx)
                .append(", enableVelocityGating=").append(this.enableVelocityGating).append(", velocityThresholdPxPerMs=").append(this.velocityThresholdPxPerMs)
                .append(", gatingTimeoutMs="), this.gatingTimeoutMs, ')');
    }

    public OrchestratorConfig(long captureTimeoutMs, long fallbackTimeoutMs, int fallbackMaxWidth, int fallbackMaxHeight, long maxPoolSizeBytes, boolean enableOcclusionProcessing, boolean enableScrollDeltaCompensation, int maxCompensationPx, boolean enableVelocityGating, float velocityThresholdPxPerMs, long gatingTimeoutMs) {
        this.captureTimeoutMs = captureTimeoutMs;
        this.fallbackTimeoutMs = fallbackTimeoutMs;
        this.enableFallback = true;
        this.fallbackMaxWidth = fallbackMaxWidth;
        this.fallbackMaxHeight = fallbackMaxHeight;
        this.maxPoolSizeBytes = maxPoolSizeBytes;
        this.enableOcclusionProcessing = enableOcclusionProcessing;
        this.enableScrollDeltaCompensation = enableScrollDeltaCompensation;
        this.maxCompensationPx = maxCompensationPx;
        this.enableVelocityGating = enableVelocityGating;
        this.velocityThresholdPxPerMs = velocityThresholdPxPerMs;
        this.gatingTimeoutMs = gatingTimeoutMs;
    }

    public OrchestratorConfig() {
        // Defaults: 5000 ms capture timeout, 3000 ms fallback timeout, a 1080 by 1920 fallback
        // limit, a pool of 104857600 bytes (100 × 1024 × 1024), occlusion processing and scroll
        // compensation on, 100 px maximum compensation, velocity gating on at 1.25 px per ms, and
        // a 200 ms gating timeout.
        this(5000L, 3000L, 1080, 1920, 104857600L, true, true, 100, true, 1.25F, 200L);
    }
}
