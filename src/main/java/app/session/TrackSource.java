package app.session;

/**
 * Source of one track, its sink, and a filter over session contexts.
 */
public interface TrackSource {
    int getTrackId();
    OperatorGroup getSink();
    boolean accepts(SessionContext context);

    /** The track a failed criterion is reported under (the filter engine reads it as track). */
    default int getTrack() {
        return getTrackId();
    }

    /** Rules on the crashed flag target crashed sessions; all others the session. */
    default RuleType getSinkElementType() {
        return getSink() == EqualityOperatorAttribute.INSTANCE ? RuleType.CRASH : RuleType.SESSION;
    }

    default String describe() {
        return getClass().getSimpleName() + "(attribute=" + getSink() + ")";
    }
}
