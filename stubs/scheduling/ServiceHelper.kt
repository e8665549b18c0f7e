// Stands in for the Flutter accessibility channel helper (kind 19).
package scheduling

open class ServiceHelper(@JvmField val kind: Int)
