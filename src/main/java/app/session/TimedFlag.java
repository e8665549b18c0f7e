package app.session;

/**
 * A flag paired with the time in milliseconds at which it was recorded.
 */
public final class TimedFlag {
    public boolean enabled;
    public long timestampMillis;
}
