/*
 * A JCodec container box for a video sample entry, adding public width and height fields that stay
 * 0 until a caller sets them.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

/**
 * Video sample entry box: its children follow the frame width and height.
 */
public class VideoSampleEntry extends ContainerBox {
    public short width;
    public short height;

    public VideoSampleEntry(Header header) {
        super(header);
    }
}
