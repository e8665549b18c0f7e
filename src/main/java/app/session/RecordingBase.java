package app.session;

/**
 * Empty base of RecordingState.
 */
public abstract class RecordingBase {
}
