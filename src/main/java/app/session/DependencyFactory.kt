/*
 * Builds one service per factory instance, reading its inputs from the container's lazily created
 * values.
 */
package app.session

import app.session.Endpoints

/**
 * Lazy initializer for the services held by [ServiceContainer]; [kind] selects which one is built.
 */
class DependencyFactory(
    private val container: ServiceContainer,
    private val kind: Int,
) : () -> Any {

    override fun invoke(): Any {
        when (kind) {
            // Kind 0 builds the verification service. If AppComponent returns no request options,
            // a default RequestOptions is used instead.
            0 -> {
                val appComponent = container.appComponent
                val options = appComponent.value.getRequestOptions() ?: RequestOptions()
                val context = container.context
                val config = appComponent.value.getConfig()
                val rootUrl = Endpoints.getRootUrl(true)
                return VerificationService(context, config, options, rootUrl)
            }
            // Kind 1 needs only the context to build the config repository.
            1 -> {
                val context = container.context
                return UxConfigRepository(context)
            }
            else -> {
                val context = container.context
                val appComponent = container.appComponent
                val config = appComponent.value.getConfig()
                val options = appComponent.value.getRequestOptions() ?: RequestOptions()
                val configRepository = container.configRepository.value
                val verificationService = container.verificationService.value
                return SessionVerifier(context, config, options, configRepository, verificationService, 24)
            }
        }
    }
}
