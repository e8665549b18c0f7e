package app.session

class SessionOrchestratorHolder {
    /**
     * Both values are created once per holder instance.
     */
    val orchestratorProvider = ServiceFactory.uploadDispatcherProvider
    val asyncScope = concurrency.ContextSwitcher.createScope(concurrency.ScopeJob() + concurrency.DispatcherProvider.io)
}
