/*
 * Maps Compose node kinds to a name and a numeric code, numbered 0 to 6 in declaration order.
 */
package app.tracking

/** Kind of a Compose node as a screen action: its display name and its type code. */
enum class SemanticsRole(val typeName: String, val typeCode: Int) {
    BUTTON("Button", 0),
    EDIT_TEXT("EditText", 1),
    SWITCH("Switch", 2),
    RADIO_BUTTON("RadioButton", 3),
    SEEK_BAR("SeekBar", 4),
    TEXT("Text", 5),
    IMAGE("Image", 6),
    /**
     * UNKNOWN is the only entry with code -1.
     */
    UNKNOWN("Unknown", -1)
}
