// Stand-in for a Room insertion adapter generated for WorkDatabase_Impl's DAOs.
package app.core

class InsertAdapter(@JvmField val database: Any?, @JvmField val kind: Int)
