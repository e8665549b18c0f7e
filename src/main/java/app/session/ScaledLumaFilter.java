/*
 * Converts one planar image into another. The first plane subtracts 16, multiplies by 9362 and
 * shifts right by upshift. The other two planes subtract minValue, scale the same way and average
 * vertical row pairs around maxValue. Output planes must already be allocated at the right sizes.
 */
package app.session;

public final class ScaledLumaFilter implements ColorConverter {

    public final int upshift;

    public final int minValue;

    public final int maxValue;

    public ScaledLumaFilter(int downshift) {
        // upshift is downshift + 13, so any downshift below -13 is rejected.
        int factor = downshift + 13;
        this.upshift = factor;
        if (factor < 0) {
            throw new IllegalArgumentException(app.recording.StringFormatter.prefixed(factor, "Maximum upshift allowed: "));
        }
        // Example: downshift 2 gives upshift 15, minValue 512 and maxValue 128; downshift -2 gives
        // upshift 11, minValue 128 and maxValue 512.
        this.minValue = 128 << Math.max(downshift, 0);
        this.maxValue = 128 << Math.max(0 - downshift, 0);
    }

    @Override
    public final void convert(PixelBuffer input, PixelBuffer output) {
        int[][] srcPlanes = (int[][]) input.elements;
        int[] srcLuma = srcPlanes[0];
        int[][] dstPlanes = (int[][]) output.elements;
        int[] dstLuma = dstPlanes[0];
        // The bound is the input's luma width times height, so dstLuma must hold at least that
        // many entries.
        for (int i = 0; i < input.lumaShift(0) * input.chromaShift(0); i++) {
            dstLuma[i] = ((srcLuma[i] - 16) * 9362) >> this.upshift;
        }
        filterChannel(input.lumaShift(1), input.chromaShift(1), srcPlanes[1], dstPlanes[1]);
        filterChannel(input.lumaShift(2), input.chromaShift(2), srcPlanes[2], dstPlanes[2]);
    }

    public final void filterChannel(int width, int height, int[] input, int[] output) {
        int srcIndex = 0;
        int dstIndex = 0;
        // Process 2 rows at a time, averaging vertically (+1 for rounding)
        for (int half = 0; half < height / 2; half++) {
            for (int col = 0; col < width; col++) {
                int val0 = ((input[srcIndex] - this.minValue) * 9362) >> this.upshift;
                int val1 = ((input[srcIndex + width] - this.minValue) * 9362) >> this.upshift;
                // Example: val0 0, val1 1 and maxValue 128 give (0 + 1 + 256 + 1) >> 1 = 129; the
                // output holds width * (height / 2) entries and ignores an odd last row.
                output[dstIndex++] = ((val0 + val1 + 2 * this.maxValue + 1) >> 1);
                srcIndex++;
            }
            // Skips the pair's second row, which was already read through srcIndex + width.
            srcIndex += width;
        }
    }
}
