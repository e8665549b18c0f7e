/*
 * Presents an enum's constants array as a read-only list. Index lookups and membership checks run
 * in constant time through each constant's ordinal. On serialization the list is swapped for an
 * EnumEntriesSerialized proxy, and direct deserialization is refused.
 */
package app.enums

import java.io.InvalidObjectException
import java.io.ObjectInputStream
import java.io.Serializable
import kotlin.collections.AbstractList

internal class EnumEntriesList<E : Enum<E>>(private val entries: Array<E>) : AbstractList<E>(), EnumEntries<E>, Serializable {

    override val size: Int get() = entries.size

    override fun get(index: Int): E {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun indexOf(element: @UnsafeVariance E): Int {
        val ordinal = element.ordinal
        // An element is found only if it sits at its own ordinal; a constant of another type with
        // the same ordinal fails the equality check and gives -1.
        return if (entries.getOrNull(ordinal) == element) ordinal else -1
    }

    override fun lastIndexOf(element: @UnsafeVariance E): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) == element) ordinal else -1
    }

    override fun contains(element: @UnsafeVariance E): Boolean = entries.getOrNull(element.ordinal) == element

    // Serialization

    private fun writeReplace(): Any = EnumEntriesSerialized(entries)

    private fun readObject(stream: ObjectInputStream) {
        throw InvalidObjectException("Deserialization is supported via proxy only")
    }
}
