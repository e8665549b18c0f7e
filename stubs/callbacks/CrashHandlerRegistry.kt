// Stands in for the Facebook SDK's FeatureManager.Callback as ComponentDispatcher writes it (setEnabled = onCompleted).
package callbacks

import com.facebook.internal.FeatureManager

interface CrashHandlerRegistry : FeatureManager.Callback {
    fun setEnabled(z: Boolean)

    override fun onCompleted(enabled: Boolean) = setEnabled(enabled)
}
