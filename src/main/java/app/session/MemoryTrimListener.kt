/*
 * Forwards Android memory pressure to each registered ResourcePoolMemoryController. A trim at one
 * of five listed levels, or a low-memory call, reports the release and then releases that
 * controller's resource pool.
 */
package app.session

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import java.util.concurrent.CopyOnWriteArrayList

class MemoryTrimListener : ComponentCallbacks2 {
    val callbacks = CopyOnWriteArrayList<ResourcePoolMemoryController>()

    override fun onTrimMemory(level: Int) {
        for (controller in callbacks) {
            // The level test sits inside the loop, so with no callbacks nothing is reported. Any
            // other level, such as 20, skips every controller.
            if (level != 10 && level != 15 && level != 40 && level != 60 && level != 80) {
                continue
            }
            ResourcePoolMemoryController.reportMemoryFailure("Releasing pooled resources due to trim level=$level")
            // Each release has its own try, so one failing pool is reported and the remaining
            // pools are still released.
            try {
                controller.resourcePoolManager.release()
            } catch (e: Exception) {
                ResourcePoolMemoryController.reportMemoryFailure("Resource pool release failed: ${e.message}")
            }
        }
    }

    override fun onLowMemory() {
        for (controller in callbacks) {
            ResourcePoolMemoryController.reportMemoryFailure("Releasing pooled resources due to low memory")
            try {
                controller.resourcePoolManager.release()
            } catch (e: Exception) {
                ResourcePoolMemoryController.reportMemoryFailure("Resource pool release failed: ${e.message}")
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) = Unit

    companion object {
        @Volatile
        var instance: MemoryTrimListener? = null
    }
}
