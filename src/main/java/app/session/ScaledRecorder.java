package app.session;

import app.session.BoxHeader;

public final class ScaledRecorder extends TrackApertureBox {

    /**
     * Passes the sample entry header and both dimensions to TrackApertureBox unchanged.
     */
    public ScaledRecorder(BoxHeader sampleEntryType, int width, int with) {
        super(sampleEntryType,width,with);
    }
}
