package occlusion

import org.json.JSONArray
import org.json.JSONObject

/**
 * The occlusion rules set on the dashboard, as the settings response delivers them: screens to
 * occlude ("videoPrivacy", or the settings' own default), and the text-field rules.
 */
class EditableEditText {
    @Volatile
    var defaultOcclusion: JSONObject? = null

    @Volatile
    var screenRules: JSONArray? = null

    @Volatile
    var recordGesture: Boolean = false

    @Volatile
    var textFieldOcclusion: JSONObject? = null

    @Volatile
    var textFieldRecordRules: List<JSONObject> = emptyList()

    fun applyDefaultOcclusion(settings: JSONObject, recordGesture: Boolean) {
        defaultOcclusion = settings
        screenRules = null
        this.recordGesture = recordGesture
    }

    fun applyVideoPrivacy(rules: JSONArray, recordGesture: Boolean) {
        screenRules = rules
        this.recordGesture = recordGesture
    }

    fun occludeTextFields(rule: JSONObject) {
        textFieldOcclusion = rule
    }

    fun recordTextFields(rules: List<JSONObject>) {
        textFieldRecordRules = rules
    }
}
