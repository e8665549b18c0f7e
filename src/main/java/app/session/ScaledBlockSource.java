package app.session;

import media.BoxHeader;

/**
 * Passes the header, block size and threshold through to TrackApertureBox without change.
 */
public final class ScaledBlockSource extends TrackApertureBox {

    public ScaledBlockSource(BoxHeader header, int pixelsPerBlock, int baseThreshold) {
        super(header, pixelsPerBlock, baseThreshold);
    }
}
