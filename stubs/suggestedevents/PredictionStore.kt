// Stand-in for the Facebook SDK's suggested-events PredictionHistoryManager (path id to prediction).
package suggestedevents

object PredictionStore {
    private val predictions = HashMap<String, String>()

    /**
     * The prediction is kept only in memory here, while PredictionHistoryManager also writes the
     * map to SharedPreferences.
     */
    @JvmStatic
    fun put(pathId: String, prediction: String) {
        predictions[pathId] = prediction
    }
}
