// Stand-in for a growable int list (JCodec IntArrayList: d add, e size, f toArray).
package A6

class b_2(capacity: Int, marker: Byte) {
    private var values = IntArray(capacity)
    @JvmField var e = 0

    fun d(value: Int) {
        if (e == values.size) values = values.copyOf(Math.max(1, values.size * 2))
        values[e++] = value
    }

    fun f(): IntArray = values.copyOf(e)
}
