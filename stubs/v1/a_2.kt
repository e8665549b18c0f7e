// Stand-in for media3's PGS CueBuilder (a bitmap data, b palette, c palette set, d-i plane/bitmap geometry).
package v1

class a_2 {
    @JvmField val a = androidx.media3.common.util.ParsableByteArray()
    @JvmField val b = IntArray(256)
    @JvmField var c = false
    @JvmField var d = 0
    @JvmField var e = 0
    @JvmField var f = 0
    @JvmField var g = 0
    @JvmField var h = 0
    @JvmField var i = 0
}
