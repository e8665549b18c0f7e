/*
 * Describes one screen action a gesture can land on. Its identity fields are fixed, while
 * position, label and type code can change after construction. describe turns it into JSON and
 * leaves out type, label and parent when they are null. Name, id and typeCode are always written.
 */
package model

import android.graphics.Rect
import com.uxcam.screenaction.models.UXCamView
import org.json.JSONObject

/**
 * A screen action a gesture can land on: its id, composed name, screen bounds, position, type
 * name and, for a native view, the recorded view.
 */
class EventSink(
    val id: Int,
    val name: String,
    val bounds: Rect?,
    var position: Int,
    val typeName: String?,
    val view: UXCamView?,
    val parentName: String?
) {
    var label: String? = null
        private set
    /**
     * -1 stands for no type code set, and describe still writes it.
     */
    var typeCode: Int = -1

    fun setLabel(value: String?) {
        label = value
    }

    /** The action as JSON: name, id, type and label. */
    fun describe(): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        json.put("id", id)
        if (typeName != null) json.put("type", typeName)
        json.put("typeCode", typeCode)
        if (label != null) json.put("label", label)
        if (parentName != null) json.put("parent", parentName)
        return json
    }

    override fun toString(): String =
        "EventSink(id=$id, name=$name, bounds=$bounds, position=$position, typeName=$typeName, label=$label)"
}
