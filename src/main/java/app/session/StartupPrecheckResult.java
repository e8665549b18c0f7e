/*
 * Immutable pair of startup check results, compared and hashed on both flags.
 */
package app.session;

public final class StartupPrecheckResult {

    public final boolean initProviderAvailable;
    public final boolean processLifecycleSupported;

    public StartupPrecheckResult(boolean initProviderAvailable, boolean processLifecycleSupported) {
        this.initProviderAvailable = initProviderAvailable;
        this.processLifecycleSupported = processLifecycleSupported;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StartupPrecheckResult)) return false;
        StartupPrecheckResult that = (StartupPrecheckResult) other;
        return this.initProviderAvailable == that.initProviderAvailable
                && this.processLifecycleSupported == that.processLifecycleSupported;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 * hash(first) + hash(second); with Boolean hashes 1231 for true and 1237
        // for false, true and false give 38161 + 1237 = 39398.
        int result = Boolean.hashCode(this.initProviderAvailable);
        result = result * 31 + Boolean.hashCode(this.processLifecycleSupported);
        return result;
    }

    @Override
    public final String toString() {
        // The printed labels differ from the field names, e.g.
        // StartupPrecheckResult(isInitializationProviderAvailable=true,
        // isProcessLifecycleSupported=false), so search logs by these labels.
        StringBuilder sb = new StringBuilder("StartupPrecheckResult(isInitializationProviderAvailable=");
        sb.append(this.initProviderAvailable);
        sb.append(", isProcessLifecycleSupported=");
        sb.append(this.processLifecycleSupported);
        sb.append(')');
        return sb.toString();
    }
}
