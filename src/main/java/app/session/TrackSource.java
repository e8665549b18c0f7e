package app.session;

/**
 * Source of one track, its sink, and a filter over session contexts.
 */
public interface TrackSource {
    int getTrackId();
    OperatorGroup getSink();
    boolean accepts(SessionContext context);
}
