package app.session

class SessionOrchestratorHolder {
    /**
     * Both values are created once per holder instance.
     */
    val orchestratorProvider = ServiceFactory.uploadDispatcherProvider
    val asyncScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)
}
