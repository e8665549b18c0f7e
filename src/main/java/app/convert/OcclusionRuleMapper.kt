/*
 * Wraps one occlusion and its source into a list that always holds exactly one rule.
 */
package app.convert

import app.rules.OcclusionRule
import app.rules.RuleSource
import com.uxcam.screenshot.model.UXCamOcclusion

/** Turns an occlusion into the rules stored in the registry. */
object OcclusionRuleMapper {
    @JvmStatic
    fun toRules(occlusion: UXCamOcclusion, source: RuleSource): List<OcclusionRule> =
        listOf(OcclusionRule(occlusion, source))
}
