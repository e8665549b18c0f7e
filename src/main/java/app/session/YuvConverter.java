/*
 * Converts one PixelBuffer into another, with mode choosing the conversion and shift scaling the
 * samples. Buffers hold int planes in elements, where head is the width and size is the height.
 * Modes 0 and 3 turn planar YUV into packed output of three ints per pixel, in blue, green, red
 * order, using the same fixed-point formula; mode 3 shares one chroma sample between each
 * horizontal pixel pair. Mode 2 goes the other way through jcodec's rgb2yuv, writing one chroma
 * sample per pixel pair. Mode 1 and the default copy luma and downsample chroma, through
 * halfHeightAverage and halfWidthAverage respectively.
 */
package app.session;

/**
 * Converts between {@link PixelBuffer} representations (YUV and 3-channel),
 * optionally bit-shifting the samples.
 */
public final class YuvConverter implements ColorConverter {
    public final int mode;
    /**
     * Positive values right-shift the input samples in modes 0 and 3. Mode 2 left-shifts its
     * output. Modes 1 and default right-shift the output when positive and left-shift it when
     * negative.
     */
    public final int shift;

    public YuvConverter(int shift, int mode) {
        this.mode = mode;
        this.shift = shift;
    }

    @Override
    public final void convert(PixelBuffer source, PixelBuffer dest) {
        switch (this.mode) {
            case 0: {  // YUV -> RGB
                int[][] yuvSrc = (int[][]) source.elements;
                int[] yData = yuvSrc[0];
                int[] uData = yuvSrc[1];
                int[] vData = yuvSrc[2];
                int[] rgbData = ((int[][]) dest.elements)[0];
                int srcIdx = 0;
                int rgbIdx = 0;
                for (int row = 0; row < dest.size; ++row) {
                    for (int col = 0; col < dest.head; ++col) {
                        int yVal = yData[srcIdx];
                        // Chroma is shifted here and luma inside lum. U and V are read at the same
                        // index as Y, so the chroma planes must be full resolution.
                        int cb = uData[srcIdx] >> this.shift;
                        int cr = vData[srcIdx] >> this.shift;
                        // Fixed-point YUV -> RGB conversion
                        int lum = ((yVal >> this.shift) - 16) * 298;
                        // With shift 0, Y=235 and U=V=128 give lum=219*298=65262, so
                        // r=g=b=(65262+128)>>8=255; Y=16 gives 0.
                        int rVal = (lum + 409 * (cr - 128) + 128) >> 8;
                        int gVal = (lum - 100 * (cb - 128) - 208 * (cr - 128) + 128) >> 8;
                        int bVal = (lum + 516 * (cb - 128) + 128) >> 8;
                        // Clamp to [0, 255] and pack as BGR
                        rgbData[rgbIdx] = bVal < 0 ? 0 : (bVal > 255 ? 255 : bVal);
                        rgbData[rgbIdx + 1] = gVal < 0 ? 0 : (gVal > 255 ? 255 : gVal);
                        rgbData[rgbIdx + 2] = rVal < 0 ? 0 : (rVal > 255 ? 255 : rVal);
                        srcIdx++;
                        // Output advances three ints per pixel, so rgbData needs 3*width*height
                        // entries.
                        rgbIdx += 3;
                    }
                }
                return;
            }
            case 1: {  // YUV (source planes) -> YUV (destination planes), bit-shift both directions
                // The luma copy keeps the full width*height size.
                int totalElements = source.head * source.size;
                int[][] yuvSrc = (int[][]) source.elements;
                int[][] yuvDst = (int[][]) dest.elements;
                // Copy Y plane
                System.arraycopy(yuvSrc[0], 0, yuvDst[0], 0, totalElements);
                // 2x2 block averaging for U and V
                YuvConverter.halfHeightAverage(source.lumaShift(1), source.chromaShift(1),
                        yuvSrc[1], yuvDst[1]);
                YuvConverter.halfHeightAverage(source.lumaShift(2), source.chromaShift(2),
                        yuvSrc[2], yuvDst[2]);
                // Apply bit-shift to all planes
                if (this.shift < 0) {
                    int shiftVal = -this.shift;
                    for (int idx = 0; idx < yuvDst[0].length; idx++) {
                        yuvDst[0][idx] <<= shiftVal;
                    }
                    for (int idx = 0; idx < yuvDst[1].length; idx++) {
                        yuvDst[1][idx] <<= shiftVal;
                    }
                    for (int idx = 0; idx < yuvDst[2].length; idx++) {
                        yuvDst[2][idx] <<= shiftVal;
                    }
                } else if (this.shift > 0) {
                    for (int idx = 0; idx < yuvDst[0].length; idx++) {
                        yuvDst[0][idx] >>= this.shift;
                    }
                    for (int idx = 0; idx < yuvDst[1].length; idx++) {
                        yuvDst[1][idx] >>= this.shift;
                    }
                    for (int idx = 0; idx < yuvDst[2].length; idx++) {
                        yuvDst[2][idx] >>= this.shift;
                    }
                }
                return;
            }
            case 2: {  // interleaved 3-component pixels -> planar, one chroma sample per pixel pair
                int[][] dst = (int[][]) dest.elements;
                int height = source.size;
                int pairCount = source.head >> 1;
                int[] srcPixels = ((int[][]) source.elements)[0];
                int srcIdx = 0;
                int dstIdx = 0;
                for (int row = 0; row < height; ++row) {
                    for (int col = 0; col < pairCount; ++col) {
                        // Both pixels of the pair write into the same chroma slot, so it is zeroed
                        // first and halved after the second call.
                        dst[1][dstIdx] = 0;
                        dst[2][dstIdx] = 0;
                        int pos1 = dstIdx * 2;
                        // Convert the first pixel of the pair, accumulating its chroma
                        int c1 = srcPixels[srcIdx++];
                        int c2 = srcPixels[srcIdx++];
                        int c3 = srcPixels[srcIdx++];
                        org.jcodec.scale.RgbToYuv420p.rgb2yuv(c1, c2, c3, dst[0], pos1,
                                dst[1], dstIdx, dst[2], dstIdx);
                        dst[0][pos1] <<= this.shift;
                        // Convert the second pixel of the pair into the same chroma sample
                        c1 = srcPixels[srcIdx++];
                        c2 = srcPixels[srcIdx++];
                        c3 = srcPixels[srcIdx++];
                        org.jcodec.scale.RgbToYuv420p.rgb2yuv(c1, c2, c3, dst[0], pos1 + 1,
                                dst[1], dstIdx, dst[2], dstIdx);
                        dst[0][pos1 + 1] <<= this.shift;
                        // Apply shift to the accumulated chroma and halve it
                        dst[1][dstIdx] = dst[1][dstIdx] << this.shift >> 1;
                        dst[2][dstIdx] = dst[2][dstIdx] << this.shift >> 1;
                        ++dstIdx;
                    }
                    // With an odd width, the last source pixel of each row (three ints) is skipped
                    // so the next row starts aligned.
                    srcIdx += (source.head & 1) * 3;
                }
                return;
            }
            case 3: {  // YUV with one chroma sample per two luma samples -> RGB
                int[][] yuvSrc = (int[][]) source.elements;
                int[] yData = yuvSrc[0];
                int[] uData = yuvSrc[1];
                int[] vData = yuvSrc[2];
                int[] rgbData = ((int[][]) dest.elements)[0];
                int lumaIdx = 0;
                int chromaIdx = 0;
                for (int row = 0; row < dest.size; ++row) {
                    // col steps by 2 and two pixels are emitted per step; each luma index times 3
                    // gives its output offset.
                    for (int col = 0; col < dest.head; col += 2) {
                        YuvConverter.yuvToRgbPixel(yData[lumaIdx] >> this.shift, uData[chromaIdx] >> this.shift,
                                vData[chromaIdx] >> this.shift, lumaIdx * 3, rgbData);
                        int nextIdx = lumaIdx + 1;
                        YuvConverter.yuvToRgbPixel(yData[nextIdx] >> this.shift, uData[chromaIdx] >> this.shift,
                                vData[chromaIdx] >> this.shift, nextIdx * 3, rgbData);
                        lumaIdx += 2;
                        // chromaIdx advances once per pixel pair and carries across rows, so each
                        // chroma row holds width/2 samples at full height.
                        ++chromaIdx;
                    }
                }
                return;
            }
            default: {  // YUV (source planes) -> YUV (destination planes), vertical chroma averaging
                // Same layout as mode 1, but chroma is averaged vertically between row pairs
                // instead of over 2x2 blocks.
                int totalElements = source.head * source.size;
                int[][] yuvSrc = (int[][]) source.elements;
                int[][] yuvDst = (int[][]) dest.elements;
                // Copy Y plane
                System.arraycopy(yuvSrc[0], 0, yuvDst[0], 0, totalElements);
                // Average vertically adjacent rows for U and V
                YuvConverter.halfWidthAverage(source.lumaShift(1), source.chromaShift(1),
                        yuvSrc[1], yuvDst[1]);
                YuvConverter.halfWidthAverage(source.lumaShift(2), source.chromaShift(2),
                        yuvSrc[2], yuvDst[2]);
                // Apply bit-shift to all planes
                if (this.shift < 0) {
                    int shiftVal = -this.shift;
                    for (int idx = 0; idx < yuvDst[0].length; idx++) {
                        yuvDst[0][idx] <<= shiftVal;
                    }
                    for (int idx = 0; idx < yuvDst[1].length; idx++) {
                        yuvDst[1][idx] <<= shiftVal;
                    }
                    for (int idx = 0; idx < yuvDst[2].length; idx++) {
                        yuvDst[2][idx] <<= shiftVal;
                    }
                } else if (this.shift > 0) {
                    for (int idx = 0; idx < yuvDst[0].length; idx++) {
                        yuvDst[0][idx] >>= this.shift;
                    }
                    for (int idx = 0; idx < yuvDst[1].length; idx++) {
                        yuvDst[1][idx] >>= this.shift;
                    }
                    for (int idx = 0; idx < yuvDst[2].length; idx++) {
                        yuvDst[2][idx] >>= this.shift;
                    }
                }
                return;
            }
        }
    }

    /**
     * Averages each 2x2 block of a width-wide plane into one sample with rounding, giving width/2
     * by height/2 output for even sizes; for example, 10, 11, 12 and 13 give (46+2)>>2 = 12.
     */
    public static void halfHeightAverage(int width, int height, int[] src, int[] dst) {
        int srcIdx = 0;
        int dstIdx = 0;
        for (int row = 0; row < height >> 1; ++row) {
            for (int col = 0; col < width; col += 2) {
                int v01 = src[srcIdx + 0] + src[srcIdx + 1];
                int v23 = src[srcIdx + width] + src[srcIdx + width + 1];
                dst[dstIdx] = v01 + v23 + 2 >> 2;
                srcIdx += 2;
                ++dstIdx;
            }
            // Skips the second row of the pair, which was already read through srcIdx+width.
            srcIdx += width;
        }
    }

    /**
     * Averages each sample with the one directly below it, rounding halves up, and keeps full
     * width at half the rows; for example, 3 and 4 give (3+4+1)>>1 = 4.
     */
    public static void halfWidthAverage(int width, int height, int[] src, int[] dst) {
        int srcIdx = 0;
        int dstIdx = 0;
        for (int row = 0; row < height / 2; ++row) {
            for (int col = 0; col < width; ++col) {
                dst[dstIdx] = (src[srcIdx + 0] + src[srcIdx + width] + 1) >> 1;
                srcIdx += 1;
                ++dstIdx;
            }
            // Skips the lower row of the pair, which has already been read.
            srcIdx += width;
        }
    }

    /**
     * Writes blue, green and red, each clamped to 0..255, at rgbBase. For example, Y=128, U=128
     * and V=200 give r=(33376+29448+128)>>8=245, g=(33376-14976+128)>>8=72 and
     * b=(33376+128)>>8=130.
     */
    public static final void yuvToRgbPixel(int yVal, int uVal, int vVal, int rgbBase, int[] rgbData) {
        int r = ((yVal - 16) * 298 + (vVal - 128) * 409 + 128) >> 8;
        int g = ((yVal - 16) * 298 - (uVal - 128) * 100 - (vVal - 128) * 208 + 128) >> 8;
        int b = ((yVal - 16) * 298 + (uVal - 128) * 516 + 128) >> 8;
        rgbData[rgbBase++] = b < 0 ? 0 : (b > 255 ? 255 : b);
        rgbData[rgbBase++] = g < 0 ? 0 : (g > 255 ? 255 : g);
        rgbData[rgbBase++] = r < 0 ? 0 : (r > 255 ? 255 : r);
    }
}
