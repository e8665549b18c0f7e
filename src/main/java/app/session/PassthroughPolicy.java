package app.session;

/**
 * Stateless policy exposed as a single shared instance.
 */
public final class PassthroughPolicy extends BasePolicy {
    public static final PassthroughPolicy instance = new PassthroughPolicy();
}
