// Stand-in for androidx.datastore SingleProcessDataStore's registry of active files (guarded by its lock).
package filestore

object FileRegistry {
    @JvmField val lock = Any()
    @JvmField val paths: MutableSet<String> = LinkedHashSet()
}
