// Stand-in for a library int-to-int map (JCodec IntIntMap-like) used by SettingsHandler's Huffman variant.
package sdk

class IntIndexMap {
    private val map = HashMap<Int, Int>()

    fun put(key: Int, value: Int) {
        map[key] = value
    }
}
