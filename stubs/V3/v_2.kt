// Stand-in for a Play services common.api.internal class (obfuscated name) that is told it is ready (j).
package V3

open class v_2 {
    open fun j() {}
}
