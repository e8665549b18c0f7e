package app.occlusion

import app.rules.OcclusionRule

/** An empty rule list, the state the rule registry is reset to. */
typealias EmptyRules = ArrayList<OcclusionRule>
