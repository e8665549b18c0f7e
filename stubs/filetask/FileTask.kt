// Stand-in for the Facebook SDK's ModelManager.TaskHandler (its post-execute runnable is private there).
package filetask

import com.facebook.appevents.ml.Model
import java.io.File

class FileTask {
    @JvmField var source: Model? = null
    @JvmField var file: File? = null
    @JvmField var onReady: Runnable? = null
    /** Use case, model version and rule-file URL (the cache name is id_name_rule). */
    @JvmField var id: String? = null
    @JvmField var name: String? = null
    @JvmField var url: String? = null
}
