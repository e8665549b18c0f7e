/*
 * A serialization proxy that keeps only the enum class, taken from the array's component type, and
 * rebuilds the entries from that class's constants when read back.
 */
package app.enums

import java.io.Serializable

import app.util.EnumUtil

internal class EnumEntriesSerialized(
        val enumClass: Class<*>,
) : Serializable {
    constructor(entries: Array<out Enum<*>>) : this(entries.javaClass.componentType)

    private fun readResolve(): Any = EnumUtil.createEntries(enumClass.enumConstants as Array<Enum<*>>)

    private companion object {
        private const val serialVersionUID: Long = 0
    }

}
