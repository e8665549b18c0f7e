/*
 * A single shared instance of a RecordingHelper subclass that adds no members of its own.
 */
package app.session;

public final class DefaultDecoder extends RecordingHelper {
    public static final DefaultDecoder instance = new DefaultDecoder();
}
