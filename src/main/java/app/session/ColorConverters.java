/*
 * A two-level lookup table indexed by source color space, then target; the only pair registered is
 * RGB to YUV420J.
 */
package app.session;

import org.jcodec.common.model.ColorSpace;

import java.util.HashMap;
import java.util.Map;

/** The converters by source color space, then by target color space. */
public final class ColorConverters {
    /**
     * A pair that is not registered yields null from one of the two lookups.
     */
    public static final Map<ColorSpace, Map<ColorSpace, ColorConverter>> registry = new HashMap<>();

    static {
        Map<ColorSpace, ColorConverter> fromRgb = new HashMap<>();
        fromRgb.put(ColorSpace.YUV420J, new YuvPacker());
        registry.put(ColorSpace.RGB, fromRgb);
    }
}
