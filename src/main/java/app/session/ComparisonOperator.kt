/*
 * A closed set of rule operators, plus one shared SessionDataHelper that maps server strings onto
 * them.
 */
package app.session

/** Operators a session-filter rule can use; the server's operator strings are mapped in SessionDataHelper.parseOperator. */
enum class ComparisonOperator {
    EQUALS,
    NOT_EQUALS,
    GT,
    GTEQ,
    LT,
    LTEQ,
    BETWEEN,
    CONTAINS,
    NOT_CONTAINS;

    /**
     * The helper is created once, when the enum class is initialised.
     */
    companion object {
        /** The helper that maps the server's operator strings (SessionDataHelper.parseOperator). */
        @JvmField
        val defaultHelper = SessionDataHelper()
    }
}
