package app.session;

/**
 * Single-method interface that supplies a timestamp in milliseconds as a long.
 */
public interface TimestampProvider {
    
    long timestampMs();
}
