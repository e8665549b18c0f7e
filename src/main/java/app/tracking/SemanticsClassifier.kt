package app.tracking

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/**
 * Classifies a Compose node by the contents of its [SemanticsConfiguration].
 */
object SemanticsClassifier {

    /**
     * Derives a [SemanticsRole] from a [SemanticsConfiguration].
     *
     * The role priority order is:
     *
     *  1. [SemanticsRole.EDIT_TEXT] when the node has an [androidx.compose.ui.semantics.SemanticsProperties.EditableText]
     *     value or a SetText action.
     *  2. [SemanticsRole.SWITCH] / [SemanticsRole.RADIO_BUTTON] when the
     *     semantic role identifies these controls.
     *  3. [SemanticsRole.BUTTON] for the Button role or an OnClick action.
     *  4. [SemanticsRole.SEEK_BAR] when the node supports SetProgress.
     *  5. [SemanticsRole.TEXT] when the node carries a non-empty
     *     [androidx.compose.ui.semantics.SemanticsProperties.Text] value.
     *  6. [SemanticsRole.IMAGE] when the semantic role identifies an image.
     *  7. [SemanticsRole.UNKNOWN] otherwise.
     */
    fun classifyRole(config: SemanticsConfiguration): SemanticsRole {
        // Role is compared through its toString form, so the checks below depend on names such as
        // "Button" and "Image".
        val role = config.getOrNull(SemanticsProperties.Role)?.toString()

        // 1. Text input — an editable field value or a SetText action.
        if (config.getOrNull(SemanticsProperties.EditableText) != null ||
            config.contains(SemanticsActions.SetText)
        ) {
            // EDIT_TEXT comes first, so a text field that also has OnClick or text is still
            // classified as editable.
            return SemanticsRole.EDIT_TEXT
        }

        // 2. Switch and radio button, identified by their semantic role.
        when (role) {
            "Switch" -> return SemanticsRole.SWITCH
            "RadioButton" -> return SemanticsRole.RADIO_BUTTON
        }

        // 3. Button — Button role or an OnClick action.
        if (role == "Button" || config.contains(SemanticsActions.OnClick)) {
            // Any clickable node lands here before the SetProgress, Text and Image checks, so a
            // clickable image is a BUTTON.
            return SemanticsRole.BUTTON
        }

        // 4. SeekBar — supports SetProgress action.
        if (config.contains(SemanticsActions.SetProgress)) {
            return SemanticsRole.SEEK_BAR
        }

        // 5. Text — non-empty Text value present.
        if (!config.getOrNull(SemanticsProperties.Text).isNullOrEmpty()) {
            // A Text list that is null or empty falls through to the Image and UNKNOWN checks.
            return SemanticsRole.TEXT
        }

        // 6. Image — semantic role says this node is an image.
        if (role == "Image") {
            return SemanticsRole.IMAGE
        }

        // 7. No confident classification.
        return SemanticsRole.UNKNOWN
    }
}
