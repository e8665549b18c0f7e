// Stand-in for a part of an unidentified serializer-client builder library (an immutable-list builder).
package entries

class EntriesBuilder(@JvmField val kind: Int) {
    private val items = ArrayList<Any?>()

    fun build(): List<Any?> = items.toList()
}
