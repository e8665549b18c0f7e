/*
 * Mutable rule settings; by default there is no screen list and both flags are false.
 */
package app.masking

/** Settings of an occlude-all-text-fields rule, handed to the rule's constructor. */
class TextFieldsBuilder {
    var screens: List<String>? = null
    var hideGestures: Boolean = false
    var excludeScreens: Boolean = false
}
