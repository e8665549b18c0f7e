package app.session

import android.app.Activity
import com.uxcam.datamodel.UXConfig

// Manual session start
data class Manual(
  val configuration: UXConfig,
  val userProperties: Map<String, Any>? = null,
  val activity: Activity? = null
) : SessionTrigger()
