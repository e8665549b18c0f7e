// Stand-in for the Facebook SDK's suggested-events FeatureExtractor and event-saving helpers.
package suggestedevents

import org.json.JSONObject

object PredictionHelper {
    @JvmStatic
    fun denseFeatures(appName: String, viewData: JSONObject): FloatArray? = null

    @JvmStatic
    fun textFeature(buttonText: String, screenName: String, appName: String): String = "$screenName | $buttonText, $appName"

    @JvmStatic
    fun savePrediction(prediction: String, buttonText: String, denseFeatures: FloatArray) {}
}
