// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package features;

public final class ProductFeature {
    public static final ProductFeature INSTANCE = new ProductFeature();
    public static volatile boolean enabled;
    public static volatile Object cachedValue;
}
