// Stand-in for media3 DASH DashSegmentIndex (obfuscated names), with the members DelegatingHandler overrides.
package z0

interface i_2 {
    fun x(): Boolean
    fun B(): Long
    fun C(position: Long): Long
    fun d(position: Long): Long
    fun j(position: Long): A0.j
    fun i(position: Long, duration: Long): Long
    fun f(position: Long, duration: Long): Long
    fun h(position: Long, duration: Long): Long
    fun n(position: Long, duration: Long): Long
    fun D(position: Long, duration: Long): Long
}
