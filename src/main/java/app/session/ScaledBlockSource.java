/*
 * TrackApertureBox subclass that passes header, pixelsPerBlock and baseThreshold straight to its
 * parent constructor.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

public final class ScaledBlockSource extends TrackApertureBox {

    public ScaledBlockSource(Header header, int pixelsPerBlock, int baseThreshold) {
        super(header, pixelsPerBlock, baseThreshold);
    }
}
