/*
 * Writes a full box holding a track's width and height as fixed-point numbers, under either the
 * default clef header or a supplied one.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.ByteBuffer;

public class TrackApertureBox extends FullBox {
    public final float width;
    public final float height;

    public TrackApertureBox(int width, int height) {
        super(new Header("clef"));
        this.width = (float) width;
        this.height = (float) height;
    }

    public TrackApertureBox(Header header, int width, int height) {
        super(header);
        this.width = (float) width;
        this.height = (float) height;
    }

    @Override
    public final void writeContent(ByteBuffer byteBuffer) {
        // The mask keeps the low 24 flag bits and zeroes the top byte.
        byteBuffer.putInt(this.flags & 16777215);
        // Dimensions are written as 16.16 fixed-point values
        byteBuffer.putInt((int) (this.width * 65536.0F));
        // For example, a width of 1920 is written as 125829120.
        byteBuffer.putInt((int) (this.height * 65536.0F));
    }
}
