/*
 * Empty abstract base for the singleton classes DefaultRecordingPolicy, FallbackPolicy and
 * NoopPolicy.
 */
package app.session;

public abstract class BasePolicyHolder {
}
