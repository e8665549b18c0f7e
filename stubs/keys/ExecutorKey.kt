// Stands in for an unidentified library key naming an executor.
package keys

class ExecutorKey(@JvmField val name: String)
