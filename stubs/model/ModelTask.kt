// Stand-in for the Facebook SDK's ModelManager.Task.
package model

enum class ModelTask {
    MTML_INTEGRITY_DETECT,
    MTML_APP_EVENT_PREDICTION
}
