// Stand-in for Flutter's ActivityAware: a plugin the engine tells the activity it is attached to, and
// the activity's results (the ActivityResultListener such a plugin adds to its ActivityPluginBinding).
package plugins

import android.app.Activity
import android.content.Intent

interface ActivityPlugin {
    fun onAttachedToActivity(activity: Activity)

    /** True when the plugin handled the result. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
}
