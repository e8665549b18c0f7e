package app.rules

/** Adds [rules] to the registry's state with a compare-and-set loop, so no concurrent change is lost. */
class RuleTask(@JvmField val rules: List<OcclusionRule>, @JvmField val registry: RuleRegistry, @JvmField val mode: Int) : Runnable {
    override fun run() {
        val state = registry.state
        while (true) {
            val current = state.get()
            if (state.compareAndSet(current, current.copy(current.rules + rules))) {
                return
            }
        }
    }
}
