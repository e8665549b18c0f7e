/*
 * Walks upward from the target's runtime class and returns the first declared field with that
 * name, made accessible, so a subclass field hides a superclass field of the same name.
 */
package reflection

/** Reads fields by name through reflection. */
object ReflectionHelper {

    /**
     * The value of the field [name] declared on [target]'s class or one of its superclasses;
     * throws when there is no such field.
     */
    @JvmStatic
    fun getFieldValue(target: Any?, name: String?): Any? {
        // A null target or null name fails with NullPointerException rather than
        // NoSuchFieldException.
        var type: Class<*>? = target!!.javaClass
        while (type != null) {
            try {
                val field = type.getDeclaredField(name!!)
                field.isAccessible = true
                return field.get(target)
            } catch (e: NoSuchFieldException) {
                type = type.superclass
            }
        }
        throw NoSuchFieldException(name)
    }
}
