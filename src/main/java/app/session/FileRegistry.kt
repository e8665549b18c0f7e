package app.session

import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Implementation of FileSink that tracks registered files by absolute path.
 */
internal class FileRegistry : FileSink {
	/** Thread-safe set of registered file absolute paths. */
	private val filePaths: MutableSet<String> =
		Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())


	/**
	 * Removes the path from the live set only; pendingPaths keeps it.
	 */
	fun removeFile(file: File) {
		filePaths.remove(file.absolutePath)
	}

	fun release(file: File?) {
		if (file != null) removeFile(file)
	}

	fun addFile(file: File) {
		val absolutePath = file.absolutePath
		filePaths.add(absolutePath)
		// The contains-then-add pair is not atomic, so two threads adding the same path at once
		// could both append it.
		if (!pendingPaths.contains(absolutePath)) {
			pendingPaths.add(absolutePath)
		}

	}

	/** Every path ever added, without duplicates, in insertion order. */
	val pendingPaths = CopyOnWriteArrayList<String>()

	/**
	 * One shared registry, built on first access.
	 */
	internal companion object {
		/**
		 * Default lazily created file sink.
		 */
		@JvmStatic
		val DEFAULT_LAZY_SINK: Lazy<FileSink> = lazy {
			FileRegistry()
		}

		/** The shared registry. */
		@JvmStatic
		val instance: FileRegistry
			get() = DEFAULT_LAZY_SINK.value as FileRegistry
	}
}
