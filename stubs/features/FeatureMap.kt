// Stands in for the Facebook SDK's on-device Model (its constructor and weight-name mapping are private there).
package features

import com.facebook.appevents.ml.MTensor

class FeatureMap(@JvmField val weights: Map<String, MTensor>) {
    companion object {
        /** Weight names of older model files and the names the model reads them under. */
        @JvmField
        val aliases: Map<String, String> = hashMapOf(
            "embedding.weight" to "embed.weight",
            "dense1.weight" to "fc1.weight",
            "dense2.weight" to "fc2.weight",
            "dense3.weight" to "fc3.weight",
            "dense1.bias" to "fc1.bias",
            "dense2.bias" to "fc2.bias",
            "dense3.bias" to "fc3.bias",
        )
    }
}
