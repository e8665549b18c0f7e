package app.session;

/**
 * Converts interleaved RGB into full-range planar YUV 4:2:0; each chroma sample is the average of
 * the 2x2 block of pixels it covers.
 */
public final class YuvPacker implements ColorConverter {

    @Override
    public final void convert(PixelBuffer source, PixelBuffer dest) {
        int[] rgb = ((int[][]) source.elements)[0];
        int[][] planes = (int[][]) dest.elements;
        int offChroma = 0;
        int offLuma = 0;
        int offSrc = 0;
        int strideSrc = source.head * 3;
        int strideDst = dest.head;
        for (int row = 0; row < (source.size >> 1); row++) {
            for (int col = 0; col < (source.head >> 1); col++) {
                planes[1][offChroma] = 0;
                planes[2][offChroma] = 0;
                pack(rgb[offSrc], rgb[offSrc + 1], rgb[offSrc + 2], planes[0], offLuma,
                        planes[1], offChroma, planes[2], offChroma);
                pack(rgb[offSrc + strideSrc], rgb[offSrc + strideSrc + 1], rgb[offSrc + strideSrc + 2],
                        planes[0], offLuma + strideDst, planes[1], offChroma, planes[2], offChroma);
                offLuma++;
                pack(rgb[offSrc + 3], rgb[offSrc + 4], rgb[offSrc + 5], planes[0], offLuma,
                        planes[1], offChroma, planes[2], offChroma);
                pack(rgb[offSrc + strideSrc + 3], rgb[offSrc + strideSrc + 4], rgb[offSrc + strideSrc + 5],
                        planes[0], offLuma + strideDst, planes[1], offChroma, planes[2], offChroma);
                offLuma++;
                planes[1][offChroma] = planes[1][offChroma] >> 2;
                planes[2][offChroma] = planes[2][offChroma] >> 2;
                offChroma++;
                offSrc += 6;
            }
            offLuma += strideDst;
            offSrc += strideSrc;
        }
    }

    /** Writes the luma of one RGB pixel and adds its chroma into the U and V slots. */
    public static void pack(int r, int g, int b, int[] y, int offY, int[] u, int offU, int[] v, int offV) {
        int luma = (77 * r + 150 * g + 15 * b + 128) >> 8;
        int cb = (-43 * r - 85 * g + 128 * b + 128) >> 8;
        int cr = (128 * r - 107 * g - 21 * b + 128) >> 8;
        y[offY] = RecordingHelper.clampByte(luma);
        u[offU] += RecordingHelper.clampByte(cb + 128);
        v[offV] += RecordingHelper.clampByte(cr + 128);
    }
}
