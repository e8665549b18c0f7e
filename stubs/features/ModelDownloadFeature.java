// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package features;

public final class ModelDownloadFeature {
    public static final ModelDownloadFeature INSTANCE = new ModelDownloadFeature();
    public static volatile boolean enabled;

    public void download() {
    }
}
