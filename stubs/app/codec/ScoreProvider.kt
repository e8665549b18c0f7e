// Stand-in for media3's decoder score function (a codec scores 1 when it can play the format, else 0).
package app.codec

interface ScoreProvider {
    fun matchesKey(o: Any?): Int
}
