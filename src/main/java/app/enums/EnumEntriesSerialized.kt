package app.enums

import java.io.Serializable

internal class EnumEntriesSerialized<E : Enum<E>>(
        val enumClass: Class<E>,
) : Serializable {
    /**
     * Keeps only the enum class; the constants are looked up again when the object is read back.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(entries: Array<E>) : this(entries.javaClass.componentType as Class<E>)

    /**
     * Rebuilds the entries from the class's current constants, so a reader sees its own enum.
     */
    private fun readResolve(): Any = EnumEntriesList(enumClass.enumConstants)

    private companion object {
        private const val serialVersionUID: Long = 0
    }

}
