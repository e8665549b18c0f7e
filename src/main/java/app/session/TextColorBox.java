/*
 * Serialises a 'tcmi' full box: version and flags, four fixed 16-bit fields, three 16-bit
 * components each for foreground and background colour, then a length-prefixed font name.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

import java.nio.ByteBuffer;

/**
 * 'tcmi' box carrying the text colours and the font name.
 */
public final class TextColorBox extends FullBox {
    public final short[] foregroundColor;
    public final short[] backgroundColor;

    public TextColorBox(short[] foregroundColor, short[] backgroundColor) {
        super(new Header("tcmi"));
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void writeContent(ByteBuffer buf) {
        // version + flags
        buf.putInt(flags & 0x00FFFFFF);  // version=0, flags

        buf.putShort((short) 0);
        buf.putShort((short) 0);
        buf.putShort((short) 12);
        buf.putShort((short) 0);

        // foreground color
        buf.putShort(foregroundColor[0]);
        buf.putShort(foregroundColor[1]);
        buf.putShort(foregroundColor[2]);

        // background color
        buf.putShort(backgroundColor[0]);
        buf.putShort(backgroundColor[1]);
        buf.putShort(backgroundColor[2]);

        // Matches the 13 characters of the font name written next.
        buf.put((byte) 13);  // font name length
        byte[] fontName = RecordingHelper.stringToBytes("Lucida Grande");
        buf.put(fontName);
    }
}
