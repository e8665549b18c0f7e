/*
 * One conversion step between two pixel layouts, looked up through ColorConverters.
 */
package app.session;

/** Converts the pixels of one PixelBuffer into another of a different color space. */
public interface ColorConverter {
    void convert(PixelBuffer source, PixelBuffer dest);
}
