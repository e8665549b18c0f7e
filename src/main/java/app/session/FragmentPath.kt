package app.session

import org.json.JSONArray
import org.json.JSONObject

/** A node of the fragment tree of a screen: the activity (root only), the fragment and its children. */
class FragmentPath {
    @JvmField var activityName: String? = null
    @JvmField var fragmentName: String? = null
    @JvmField var children: List<FragmentPath>? = null

    /** The tree as JSON, written under the node's field names. */
    fun toJson(tagManager: Any?, screenName: String?): JSONObject {
        val json = JSONObject()
        if (activityName != null) json.put("activityName", activityName)
        if (fragmentName != null) json.put("fragmentName", fragmentName)
        val array = JSONArray()
        children?.forEach { array.put(it.toJson(tagManager, screenName)) }
        json.put("children", array)
        return json
    }
}
