/*
 * Holds a raw H.264 recording's frame size, frame rate and SPS/PPS blocks as final fields. The
 * arrays are stored as passed, not copied.
 */
package app.bridge;

/**
 * The header of a raw H.264 recording: frame size, frame rate and the two codec-config blocks
 * (SPS in csd0, PPS in csd1).
 */
public final class H264Header {
    public final int width;
    public final int height;
    public final int frameRate;
    public final byte[] csd0;
    public final byte[] csd1;

    public H264Header(int width, int height, int frameRate, byte[] csd0, byte[] csd1) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.csd0 = csd0;
        this.csd1 = csd1;
    }
}
