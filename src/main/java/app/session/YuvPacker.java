/*
 * Adapts JCodec's RGB to YUV 4:2:0 transform to the ColorConverter interface by wrapping each
 * PixelBuffer as a JCodec Picture.
 */
package app.session;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.RgbToYuv420p;

/**
 * Converts interleaved RGB into planar YUV 4:2:0 with JCodec's RgbToYuv420p; each chroma sample is
 * the average of the 2x2 block of pixels it covers.
 */
public final class YuvPacker implements ColorConverter {
    private final RgbToYuv420p transform = new RgbToYuv420p(0, 0);

    @Override
    public final void convert(PixelBuffer source, PixelBuffer dest) {
        // The elements of both buffers must be int[][] planes; head and size go in as the
        // picture's width and height.
        transform.transform(new Picture(source.head, source.size, (int[][]) source.elements, ColorSpace.RGB),
                new Picture(dest.head, dest.size, (int[][]) dest.elements, ColorSpace.YUV420J));
    }
}
