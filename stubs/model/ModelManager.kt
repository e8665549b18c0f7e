// Stand-in for the Facebook SDK's on-device ModelManager (no model is loaded here, so nothing is predicted).
package model

object ModelManager {
    @JvmStatic
    fun predict(task: ModelTask, denseFeatures: Array<FloatArray>, texts: Array<String>): Array<String>? = null
}
