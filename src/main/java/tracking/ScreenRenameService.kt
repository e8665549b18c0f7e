/*
 * Keeps a rename table mapping each new name to its original name, plus a nullable process-wide
 * instance.
 */
package tracking

import app.core.Components
import settings.ScreenSettings

/** Screen renames: maps each new screen name to its original name. */
class ScreenRenameService(
    @JvmField val components: Components,
    @JvmField val settings: ScreenSettings,
) {
    /**
     * The table is made once per service, and renames() always hands out this same table.
     */
    private val renames = Renames()

    fun renames(): Renames = renames

    class Renames {
        /**
         * Because it is a LinkedHashMap, iteration follows first insertion. Putting an existing
         * key again replaces its value without moving it.
         */
        @JvmField val originalNames = LinkedHashMap<String, String>()
    }

    companion object {
        @JvmField
        var instance: ScreenRenameService? = null
    }
}
