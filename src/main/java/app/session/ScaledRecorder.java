/*
 * TrackApertureBox subclass that passes its header and two ints unchanged to the superclass.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

public final class ScaledRecorder extends TrackApertureBox {

    public ScaledRecorder(Header sampleEntryType, int width, int with) {
        super(sampleEntryType,width,with);
    }
}
