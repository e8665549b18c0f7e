// Stands in for a library collection helper that maps each list item with a mapping object's apply(Object).
package converters

object Transforms {
    @JvmStatic
    fun transform(items: List<*>, function: Any): List<Any?> {
        val apply = function.javaClass.getMethod("apply", Any::class.java)
        return items.map { apply.invoke(function, it) }
    }
}
