/*
 * When the class loads, its static block fills a map from three codec types to their
 * four-character codes; the class also exposes a constant flags value of 0.
 */
package app.session;

import java.util.HashMap;

public abstract class CodecFourCcMap {

    public static final int flags = 0;

    // four-character codes per codec
    static {
        HashMap hashMap = new HashMap();
        hashMap.put(CodecType.MPEG2, "m2v1");
        hashMap.put(CodecType.H264, "avc1");
        hashMap.put(CodecType.J2K, "mjp2");
    }
}
