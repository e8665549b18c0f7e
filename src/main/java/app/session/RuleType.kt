/*
 * Only two targets, so a when over SESSION and CRASH is exhaustive.
 */
package app.session

/** What a filter rule targets: the session as a whole, or crashed sessions (rules on the crashed flag). */
enum class RuleType {
    SESSION,
    CRASH,
}
