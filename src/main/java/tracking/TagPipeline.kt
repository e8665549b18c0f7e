/*
 * Bundles the screen tracker and the tag cache; either may be null.
 */
package tracking

import app.session.ScreenTracker
import java.util.concurrent.ConcurrentHashMap

/** The screen-tagging pipeline: the screen tracker and the cache of tags by context id. */
class TagPipeline(
    @JvmField val screenTracker: ScreenTracker?,
    @JvmField val tagCache: TagCache?,
)

/** Tags kept by context id until they are committed or rolled back. */
class TagCache {
    /**
     * A concurrent map, so threads read and write tags by id without locking. Null keys or values
     * throw.
     */
    @JvmField val byCid = ConcurrentHashMap<Long, Any>()
}
