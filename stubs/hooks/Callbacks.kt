// Stands in for the Facebook SDK's FeatureManager.Callback as InitTask writes it (onResult = onCompleted).
package hooks

import com.facebook.internal.FeatureManager

interface Callbacks : FeatureManager.Callback {
    fun onResult(z: Boolean)

    override fun onCompleted(enabled: Boolean) = onResult(enabled)
}
