package sdk

/** The outcome of evaluating filter criteria: the reason codes of the failed ones, and whether all passed. */
class EvaluationResult(@JvmField val reasons: List<Int>, @JvmField val passed: Boolean)
