/*
 * Appends one batch of rules to the registry's state without taking a lock.
 */
package app.rules

/**
 * Adds [rules] to the registry's state with a compare-and-set loop, so no concurrent change is lost:
 * mode 1 to the start configuration's rules, any other mode to the API and dashboard rules.
 */
class RuleTask(@JvmField val rules: List<OcclusionRule>, @JvmField val registry: RuleRegistry, @JvmField val mode: Int) : Runnable {
    override fun run() {
        val state = registry.state
        while (true) {
            val current = state.get()
            val updated = if (mode == 1) current.copy(configRules = current.configRules + rules) else current.copy(current.rules + rules)
            // compareAndSet compares by reference. It fails only when another writer replaced the
            // state object after get, and then the batch is applied again to the newer state.
            if (state.compareAndSet(current, updated)) {
                return
            }
        }
    }
}
