/*
 * Keeps the occlusion rules in an atomically replaced RuleState and answers screen queries from
 * it. update and submit both run the task at once on the caller's thread. The task's
 * compare-and-set loop keeps concurrent additions from overwriting each other. Each call to
 * rules() reads one snapshot of the state.
 */
package app.rules

import android.app.Activity
import app.capture.OcclusionPreferences
import app.capture.ScreenExcludeFilter
import com.uxcam.screenshot.model.UXCamOccludeAllTextFields
import com.uxcam.screenshot.model.UXCamOcclusion
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds the occlusion rules in force; changes run as [RuleTask]s. As the scan's decision
 * repository it tells which screens are excluded from text-field occlusion, as the capture
 * engine's occlusion provider what a screen's capture occludes.
 */
class RuleRegistry : ScreenExcludeFilter, privacy.OcclusionProvider {
    @JvmField
    val state: AtomicReference<RuleState> = AtomicReference(RuleState(emptyList()))

    fun update(task: RuleTask) {
        task.run()
    }

    fun submit(task: RuleTask) {
        task.run()
    }

    /** The API and dashboard rules, then the start configuration's. */
    fun rules(): List<OcclusionRule> = state.get().let { it.rules + it.configRules }

    /** The first screen rule (overlay, blur, AI text) that covers [screenName], or null. */
    fun occlusionFor(screenName: String?): UXCamOcclusion? =
        rules().map { it.occlusion }.firstOrNull { it !is UXCamOccludeAllTextFields && covers(it, screenName) }

    /** A screen no text-field rule covers is excluded from text-field occlusion. */
    override fun matches(screen: ScreenName): Boolean =
        rules().none { it.occlusion is UXCamOccludeAllTextFields && covers(it.occlusion, screen.name) }

    /** Whether [screenName]'s text fields are all occluded, and whether a screen rule covers it. */
    override fun occlusionFor(activity: Activity, screenName: String?): OcclusionPreferences {
        // Falls back to the activity's simple class name, so an untagged MainActivity is matched
        // as "MainActivity".
        val screen = screenName ?: activity.javaClass.simpleName
        return OcclusionPreferences(!matches(ScreenName(screen)), occlusionFor(screen) != null)
    }

    /**
     * A rule without a screen list covers every screen; otherwise the list names the covered
     * screens, or the excluded ones when excludeMentionedScreens is set.
     */
    private fun covers(occlusion: UXCamOcclusion, screenName: String?): Boolean {
        val screens = occlusion.screens
        return when {
            // With screens [Login] and excludeMentionedScreens set, Login is not covered and Home
            // is. A null or empty list covers everything.
            screens.isNullOrEmpty() -> true
            occlusion.excludeMentionedScreens -> screenName !in screens
            else -> screenName in screens
        }
    }
}
