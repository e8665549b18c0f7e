package app.session

class SessionOrchestratorHolder {
    /**
     * Both values are created once per holder instance.
     */
    val orchestratorProvider = ServiceFactory.PROVIDER_2
    val asyncScope = concurrency.ContextSwitcher.createScope(concurrency.ScopeJob() + concurrency.DispatcherProvider.io)
}
