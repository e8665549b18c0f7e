package com.uxcam.datamodel;

import com.uxcam.screenshot.model.UXCamOcclusion;

import java.util.ArrayList;
import java.util.List;

/** The start configuration handed to startWithConfiguration: the app key and the recording flags. */
public final class UXConfig {

    public enum MultiSessionRecordStatus {
        ENABLED,
        DISABLED,
        DISABLED_BUT_NOT_STARTED
    }

    private String appKey;
    private MultiSessionRecordStatus multiSessionRecordStatus;
    private boolean automaticScreenNameTaggingEnabled;
    private boolean crashHandlingEnabled;
    private boolean honorFlagSecure;
    private boolean improvedScreenCaptureEnabled;
    private boolean experimentalForceQuitVideoRecoveryEnabled;
    private boolean frameSyncOcclusionEnabled;
    private boolean readableFragmentNamesEnabled;
    private boolean verboseLogEnabled;
    private boolean verboseDebugModeEnabled;
    private String environment;
    private List<UXCamOcclusion> occlusions;

    private UXConfig(Builder builder) {
        appKey = builder.appKey;
        multiSessionRecordStatus = builder.multiSessionRecordStatus;
        automaticScreenNameTaggingEnabled = builder.automaticScreenNameTaggingEnabled;
        crashHandlingEnabled = builder.crashHandlingEnabled;
        honorFlagSecure = builder.honorFlagSecure;
        improvedScreenCaptureEnabled = builder.improvedScreenCaptureEnabled;
        experimentalForceQuitVideoRecoveryEnabled = builder.experimentalForceQuitVideoRecoveryEnabled;
        frameSyncOcclusionEnabled = builder.frameSyncOcclusionEnabled;
        readableFragmentNamesEnabled = builder.readableFragmentNamesEnabled;
        verboseLogEnabled = builder.verboseLogEnabled;
        verboseDebugModeEnabled = builder.verboseDebugModeEnabled;
        environment = builder.environment;
        occlusions = new ArrayList<>(builder.occlusions);
    }

    /** Merges another config into this one: every value of the other config replaces this one's. */
    public void apply(UXConfig other) {
        appKey = other.appKey;
        multiSessionRecordStatus = other.multiSessionRecordStatus;
        automaticScreenNameTaggingEnabled = other.automaticScreenNameTaggingEnabled;
        crashHandlingEnabled = other.crashHandlingEnabled;
        honorFlagSecure = other.honorFlagSecure;
        improvedScreenCaptureEnabled = other.improvedScreenCaptureEnabled;
        experimentalForceQuitVideoRecoveryEnabled = other.experimentalForceQuitVideoRecoveryEnabled;
        frameSyncOcclusionEnabled = other.frameSyncOcclusionEnabled;
        readableFragmentNamesEnabled = other.readableFragmentNamesEnabled;
        verboseLogEnabled = other.verboseLogEnabled;
        verboseDebugModeEnabled = other.verboseDebugModeEnabled;
        environment = other.environment;
        occlusions = new ArrayList<>(other.occlusions);
    }

    public String getAppKey() {
        return appKey;
    }

    public MultiSessionRecordStatus getMultiSessionRecordStatus() {
        return multiSessionRecordStatus;
    }

    public void setMultiSessionRecordStatus(MultiSessionRecordStatus status) {
        multiSessionRecordStatus = status;
    }

    public boolean isAutomaticScreenNameTaggingEnabled() {
        return automaticScreenNameTaggingEnabled;
    }

    public boolean isCrashHandlingEnabled() {
        return crashHandlingEnabled;
    }

    public boolean honorFlagSecure() {
        return honorFlagSecure;
    }

    public boolean isImprovedScreenCaptureEnabled() {
        return improvedScreenCaptureEnabled;
    }

    public boolean isExperimentalForceQuitVideoRecoveryEnabled() {
        return experimentalForceQuitVideoRecoveryEnabled;
    }

    public boolean isFrameSyncOcclusionEnabled() {
        return frameSyncOcclusionEnabled;
    }

    public boolean isReadableFragmentNamesEnabled() {
        return readableFragmentNamesEnabled;
    }

    public boolean isVerboseLogEnabled() {
        return verboseLogEnabled;
    }

    public boolean isVerboseDebugModeEnabled() {
        return verboseDebugModeEnabled;
    }

    public String getEnvironment() {
        return environment;
    }

    public List<UXCamOcclusion> getOcclusions() {
        return occlusions;
    }

    public static final class Builder {
        private final String appKey;
        private MultiSessionRecordStatus multiSessionRecordStatus = MultiSessionRecordStatus.ENABLED;
        private boolean automaticScreenNameTaggingEnabled = true;
        private boolean crashHandlingEnabled = true;
        private boolean honorFlagSecure;
        private boolean improvedScreenCaptureEnabled;
        private boolean experimentalForceQuitVideoRecoveryEnabled;
        private boolean frameSyncOcclusionEnabled;
        private boolean readableFragmentNamesEnabled;
        private boolean verboseLogEnabled;
        private boolean verboseDebugModeEnabled;
        private String environment;
        private final List<UXCamOcclusion> occlusions = new ArrayList<>();

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder multiSessionRecordStatus(MultiSessionRecordStatus multiSessionRecordStatus) {
            this.multiSessionRecordStatus = multiSessionRecordStatus;
            return this;
        }

        public Builder automaticScreenNameTaggingEnabled(boolean automaticScreenNameTaggingEnabled) {
            this.automaticScreenNameTaggingEnabled = automaticScreenNameTaggingEnabled;
            return this;
        }

        public Builder crashHandlingEnabled(boolean crashHandlingEnabled) {
            this.crashHandlingEnabled = crashHandlingEnabled;
            return this;
        }

        public Builder honorFlagSecure(boolean honorFlagSecure) {
            this.honorFlagSecure = honorFlagSecure;
            return this;
        }

        public Builder improvedScreenCaptureEnabled(boolean improvedScreenCaptureEnabled) {
            this.improvedScreenCaptureEnabled = improvedScreenCaptureEnabled;
            return this;
        }

        public Builder experimentalForceQuitVideoRecoveryEnabled(boolean experimentalForceQuitVideoRecoveryEnabled) {
            this.experimentalForceQuitVideoRecoveryEnabled = experimentalForceQuitVideoRecoveryEnabled;
            return this;
        }

        public Builder frameSyncOcclusionEnabled(boolean frameSyncOcclusionEnabled) {
            this.frameSyncOcclusionEnabled = frameSyncOcclusionEnabled;
            return this;
        }

        public Builder readableFragmentNamesEnabled(boolean readableFragmentNamesEnabled) {
            this.readableFragmentNamesEnabled = readableFragmentNamesEnabled;
            return this;
        }

        public Builder verboseLogEnabled(boolean verboseLogEnabled) {
            this.verboseLogEnabled = verboseLogEnabled;
            return this;
        }

        public Builder verboseDebugModeEnabled(boolean verboseDebugModeEnabled) {
            this.verboseDebugModeEnabled = verboseDebugModeEnabled;
            return this;
        }

        public Builder environment(String environment) {
            this.environment = environment;
            return this;
        }

        /** Adds the occlusion rules this start applies. */
        public Builder occlusions(List<? extends UXCamOcclusion> occlusions) {
            this.occlusions.addAll(occlusions);
            return this;
        }

        public UXConfig build() {
            return new UXConfig(this);
        }
    }
}
