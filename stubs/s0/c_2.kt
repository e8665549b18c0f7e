// Stand-in for media3's Consumer.
package s0

interface c_2<T> {
    fun accept(value: T)
}
