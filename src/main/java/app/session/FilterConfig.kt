package app.session

import org.json.JSONArray

/**
 * Filter rules for sessions and videos, and whether the session limit was reached.
 */
data class FilterConfig(val sessionFilterRules: JSONArray? = null, val videoFilterRules: JSONArray? =null, val sessionLimitReached:Boolean=false){
    /**
     * Same value as the sessionLimitReached property, exposed as a function.
     */
    fun isSessionLimitReached():Boolean=sessionLimitReached
}
