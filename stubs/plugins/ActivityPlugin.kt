// Stand-in for Flutter's ActivityAware: a plugin the engine tells the activity it is attached to.
package plugins

import android.app.Activity

interface ActivityPlugin {
    fun onAttachedToActivity(activity: Activity)
}
