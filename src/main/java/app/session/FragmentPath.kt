/*
 * A mutable node of a screen's fragment tree, written out to JSON recursively.
 */
package app.session

import org.json.JSONArray
import org.json.JSONObject

/** A node of a screen's fragment tree: the activity name at the root, fragment names below. */
class FragmentPath {
    @JvmField var activityName: String? = null
    @JvmField var fragmentName: String? = null
    /**
     * Defaults to an empty list, so a leaf node is written with an empty children array.
     */
    @JvmField var children: List<FragmentPath> = emptyList()

    /** The tree as JSON, each node with its name and its children. */
    fun toJson(tagManager: Any?, screenName: String?): JSONObject {
        val json = JSONObject()
        // Null names are left out of the JSON rather than written as null.
        if (activityName != null) json.put("activityName", activityName)
        if (fragmentName != null) json.put("fragmentName", fragmentName)
        val array = JSONArray()
        for (child in children) array.put(child.toJson(tagManager, screenName))
        json.put("children", array)
        return json
    }

    /**
     * Children are printed recursively through their own toString.
     */
    override fun toString(): String =
        "FragmentPath(activityName=$activityName, fragmentName=$fragmentName, children=$children)"
}
