// Stand-in for a Facebook SDK feature initializer (queues its app-id task once).
package support;

public final class FeatureInitializer {
    public static final FeatureInitializer INSTANCE = new FeatureInitializer();
    public static boolean started;
}
