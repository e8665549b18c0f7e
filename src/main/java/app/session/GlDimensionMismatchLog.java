/*
 * Log message that holds a bitmap size and a GL encoder size and formats them as two
 * width-by-height pairs with a note that the texture will be stretched.
 */
package app.session;

import com.uxcam.screenaction.log.LogMessage;

public final class GlDimensionMismatchLog implements LogMessage{

    public final int bitmapWidth;

    public final int bitmapHeight;

    public final int encoderWidth;

    public final int encoderHeight;

    /**
     * Arguments are bitmap width, bitmap height, encoder width, encoder height; (1080, 1920, 720,
     * 1280) builds bitmap=1080x1920, encoder=720x1280.
     */
    public GlDimensionMismatchLog(int i, int i2, int i3, int i4) {
        this.bitmapWidth = i;
        this.bitmapHeight = i2;
        this.encoderWidth = i3;
        this.encoderHeight = i4;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        return "GL encoder dimension mismatch: bitmap=" + this.bitmapWidth + "x" + this.bitmapHeight + ", encoder=" + this.encoderWidth + "x" + this.encoderHeight + ". Texture will be stretched.";
    }
}
