/*
 * Singleton subclass of BasePolicyHolder with no members of its own.
 */
package app.session;

public final class FallbackPolicy extends BasePolicyHolder {
    public static final FallbackPolicy instance = new FallbackPolicy();
}
