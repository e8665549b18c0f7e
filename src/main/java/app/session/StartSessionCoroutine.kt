/*
 * Suspending wrapper that passes trigger, session and reason unchanged to cancelSession.
 */
package app.session

internal suspend fun startSessionCoroutine(gateway: CancelGateway, trigger: BasePolicyHolder, session: SessionEndReason?, reason: String?) {
    gateway.cancelSession(trigger, session, reason)
}
