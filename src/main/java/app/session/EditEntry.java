/*
 * Holds one edit-list segment: its duration and the media time where it starts, which stays
 * mutable.
 */
package app.session;

public final class EditEntry {
    public long mediaTime;
    public final long segmentDuration;

    public EditEntry(long segmentDuration, long mediaTime) {
        this.segmentDuration = segmentDuration;
        this.mediaTime = mediaTime;
    }
}
