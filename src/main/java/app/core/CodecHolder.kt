package app.core

/**
 * A merged holder whose [kind] selects its role; the Flutter channel keeps its codec owner in
 * [owner]. Its companion holds the host platform name.
 */
class CodecHolder(@JvmField val kind: Int) {

    /** The object this holder serves (the method codec owner for the channel reply). */
    @JvmField
    var owner: Any? = null

    companion object {
        /**
         * The cross-platform framework the SDK runs under ("flutter", "xamarin"...), set by the
         * framework's plugin; empty for a native app.
         */
        @JvmField
        @Volatile
        var platform: String = ""
    }
}
