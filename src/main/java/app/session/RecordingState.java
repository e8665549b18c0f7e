/*
 * Final RecordingBase subclass that adds no members.
 */
package app.session;

public final class RecordingState extends RecordingBase {}
