/*
 * Parses filter rules from JSON with a shared CrashRuleFactory, keeps only Criterion entries whose
 * sink is RuleType.CRASH, and wraps them in a new ComponentHolder; when both verbose and debug
 * logging are on, it logs the kept and ignored counts.
 */
package app.session

import com.uxcam.screenaction.log.Verbose
import org.json.JSONArray
import app.core.ComponentHolder

/**
 * Builds a filter engine containing ONLY crash-targeted rules
 * (Criterion.sinkElementType == RuleType.CRASH).
 */
object CrashRuleFilter {

    @JvmField
    val parser = CrashRuleFactory()

    @JvmStatic
    fun buildCrashFilter(rawJson: JSONArray): ComponentHolder {
        val allRules = parser.parseFilters(rawJson)
        // Entries that are not Criterion are dropped too and counted as ignored.
        val crashOnly = allRules.criteria.filterIsInstance<Criterion>().filter {
            it.sinkElementType == RuleType.CRASH
        }
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                    "Crash-only filter engine: ${crashOnly.size} crash rules " +
                            "(${allRules.criteria.size - crashOnly.size} non-crash rules ignored)",
                    Verbose.LogLevel.DEBUG,
                    Verbose.LogTag.DEFAULT
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ComponentHolder(crashOnly)
    }
}
