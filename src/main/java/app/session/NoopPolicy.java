package app.session;

/**
 * No-op policy exposed as a single shared instance.
 */
public final class NoopPolicy extends BasePolicyHolder {
    public static final NoopPolicy instance = new NoopPolicy();
}
