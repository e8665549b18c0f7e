/*
 * Mutable rule settings; the defaults are radius 10, no screen list and both flags false.
 */
package app.masking

/** Settings of a blur occlusion rule, handed to the rule's constructor. */
class BlurBuilder {
    var radius: Int = 10
    var screens: List<String>? = null
    var hideGestures: Boolean = false
    var excludeScreens: Boolean = false
}
