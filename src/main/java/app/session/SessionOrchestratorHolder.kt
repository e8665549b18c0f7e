package app.session

class SessionOrchestratorHolder {
    /**
     * Both values are created once per holder instance.
     */
    val orchestratorProvider = ServiceFactory.PROVIDER_2
    val asyncScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)
}
