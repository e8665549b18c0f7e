package app.rules

import java.util.concurrent.atomic.AtomicReference

/** Holds the occlusion rules in force; changes run as [RuleTask]s. */
class RuleRegistry {
    @JvmField
    val state: AtomicReference<RuleState> = AtomicReference(RuleState(emptyList()))

    fun update(task: RuleTask) {
        task.run()
    }

    fun submit(task: RuleTask) {
        task.run()
    }

    fun rules(): List<OcclusionRule> = state.get().rules
}
