/*
 * Converts a planar 4:2:0 YUV image into interleaved pixels in one int array using fixed-point
 * integer math. convert walks the luma plane two rows at a time and feeds each 2x2 block, with its
 * one shared U and V sample, to writePixel. writePixel computes and stores a single pixel. Odd
 * widths and heights get extra steps, and chroma is read in row order at ceil(width/2) samples per
 * chroma row.
 */
package app.session;

public final class YuvToRgbConverter implements ColorConverter {

    /**
     * The casts truncate toward zero, giving 731, 1815, -352 and 1436, each a weight scaled by
     * 1024.
     */
    public static final int yCoefficientA = (int) 731.77936;
    public static final int yCoefficientB = (int) 1815.028;
    public static final int vCoefficientC = -(int) 352.89936;
    public static final int vCoefficientD = (int) 1436.148;


    public static final void writePixel(int y, int u, int v, int pixelIndex, int[] rgbOut){

        // Shifting Y left by 10 puts it on the same x1024 scale, and centring U and V on 128 makes
        // chroma 128 add nothing.
        int yInnerTerm = y << 10;
        int uCentered = u - 128;
        int vCentered = v - 128;

        // Fixed-point (x1024) channel terms, +512 for rounding
        int tmpR_partial = vCoefficientD * vCentered + 512;

        // vCoefficientC is negative, so G loses 352 per unit of centred U and 731 per unit of
        // centred V.
        int tmpG_partial = vCoefficientC * uCentered - yCoefficientA * vCentered + 512;

        int tmpB_partial = yCoefficientB * uCentered + 512;

        // Calculate and Clamp B, G, R values
        int B = RecordingHelper.clampByte((yInnerTerm + tmpB_partial) >> 10);

        int G = RecordingHelper.clampByte((yInnerTerm + tmpG_partial) >> 10);

        // Example: y=100, u=128, v=228 gives R term 143600+512, and (102400+144112)>>10 = 240.
        // With u=v=128 every channel is 100. The >>10 is arithmetic, so negative sums round down.
        int R = RecordingHelper.clampByte((yInnerTerm + tmpR_partial) >> 10);

        // Output is interleaved in B, G, R order, as jcodec's Yuv420jToRgb writes it. The pixel at
        // Y index n starts at RGB index 3n.
        rgbOut[pixelIndex] = B;
        rgbOut[pixelIndex + 1] = G;
        rgbOut[pixelIndex + 2] = R;
    }

    @Override
    public final void convert(PixelBuffer colorInfoYuv, PixelBuffer rgbImage) {

        int uvIndex = 0;
        int yIndex = 0;
        int outIndex = 0;

        // Planes are read from elements[0..2] of the source; only elements[0] of the target is
        // written.
        int[][] pixelData = (int[][]) colorInfoYuv.elements;
        int[] yData = pixelData[0];
        int[] uData = pixelData[1];
        int[] vData = pixelData[2];

        int[][] rgbData = (int[][]) rgbImage.elements;
        int[] rgbOut = rgbData[0];
        // head serves as the row width in pixels and size as the row count.
        int width = rgbImage.head;

        for (int i = 0; i < (rgbImage.size >> 1); i++){
            for (int j = 0; j < (width >> 1); j++) {
                // The two lower pixels of a block sit one row width below the upper ones, and all
                // four share uvIndex.
                int upperLeftYIndex = (j << 1) + yIndex;
                int upperLeftRGBIndex = upperLeftYIndex * 3;
                writePixel(yData[upperLeftYIndex],
                        uData[uvIndex],
                        vData[uvIndex],
                        upperLeftRGBIndex,
                        rgbOut);

                int upperRightYIndex = upperLeftYIndex + 1;
                int upperRightRGBIndex = upperRightYIndex * 3;
                writePixel(yData[upperRightYIndex],
                        uData[uvIndex],
                        vData[uvIndex],
                        upperRightRGBIndex,
                        rgbOut);

                int lowerLeftYIndex = upperLeftYIndex + width;
                int lowerLeftRGBIndex = lowerLeftYIndex * 3;
                writePixel(yData[lowerLeftYIndex],
                        uData[uvIndex],
                        vData[uvIndex],
                        lowerLeftRGBIndex,
                        rgbOut);

                int lowerRightYIndex = lowerLeftYIndex + 1;
                int lowerRightRGBIndex = lowerRightYIndex * 3;
                writePixel(yData[lowerRightYIndex],
                        uData[uvIndex],
                        vData[uvIndex],
                        lowerRightRGBIndex,
                        rgbOut);
                uvIndex++;
            }
            // An odd width gives the last column pair its own chroma sample. With width 5 and size
            // 3, two blocks use chroma 0 and 1, the column uses 2, and yIndex moves to 10.
            if ((width & 1) != 0) {
                int lastYIndex = yIndex + width - 1;
                int lastRGBIndex = lastYIndex * 3;
                writePixel(yData[lastYIndex], uData[uvIndex], vData[uvIndex], lastRGBIndex, rgbOut);

                int lastLowerYIndex = lastYIndex + width;
                int lastLowerRGBIndex = lastLowerYIndex * 3;
                writePixel(yData[lastLowerYIndex], uData[uvIndex], vData[uvIndex], lastLowerRGBIndex, rgbOut);
                uvIndex++;
            }

            yIndex += width << 1;
        }
        // An odd row count leaves one luma row, done in pairs with chroma continuing in order.
        // With width 5 that is Y 10-13 with chroma 3 and 4, then Y 14 with chroma 5: six chroma
        // samples in all.
        int intRem = rgbImage.size & 1;
        if (intRem != 0) {
            for (int k = 0; k < width >> 1;k++){
                int upperYIndex = yIndex + (k << 1);
                int upperRGBIndex = upperYIndex * 3;
                writePixel(yData[upperYIndex], uData[uvIndex], vData[uvIndex], upperRGBIndex, rgbOut);

                int upperRightYIndex = upperYIndex + 1;
                int upperRightRGBIndex = upperRightYIndex * 3;
                writePixel(yData[upperRightYIndex], uData[uvIndex], vData[uvIndex], upperRightRGBIndex, rgbOut);

                uvIndex++;
            }

            if ((width & 1) != 0) {
                int lastYIndex = yIndex + width - 1;
                int lastRGBIndex = lastYIndex * 3;
                writePixel(yData[lastYIndex], uData[uvIndex], vData[uvIndex], lastRGBIndex, rgbOut);
            }
        }
    }
}
