/*
 * Singleton subclass of BasePolicyHolder with no members of its own.
 */
package app.session;

public final class DefaultRecordingPolicy extends BasePolicyHolder {
    public static final DefaultRecordingPolicy instance = new DefaultRecordingPolicy();
}
