package app.session

/**
 * One session-filter rule: the attribute group it reads and the test on a session context.
 */
interface Criterion {
    val track: Int

    val requiredAttribute: OperatorGroup

    fun accepts(context: SessionContext): Boolean

    /** Rules on the crashed flag target crashed sessions; all others the session. */
    val sinkElementType: RuleType
        get() = if (requiredAttribute === EqualityOperatorAttribute) RuleType.CRASH else RuleType.SESSION

    fun describe(): String = "${javaClass.simpleName}(attribute=$requiredAttribute)"
}
