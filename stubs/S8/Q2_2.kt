// Stand-in for a library interface (obfuscated name) whose one member gives a length in bytes.
package S8

interface Q2_2 {
    fun a(): Long
}
