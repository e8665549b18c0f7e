// Stands in for a library buffer pool of the given size (default target of the merged adapter).
package buffers

class BufferPool(@JvmField val size: Int)
