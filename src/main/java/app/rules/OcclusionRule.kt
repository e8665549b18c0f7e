package app.rules

import com.uxcam.screenshot.model.UXCamOcclusion

/** One stored occlusion rule: the occlusion and its source. */
class OcclusionRule(@JvmField val occlusion: UXCamOcclusion, @JvmField val source: RuleSource)
