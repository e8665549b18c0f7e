package app.session

import core.EncodeStateFactory
import core.SessionBundle

/** The screenshot use case AppComponent hands to the ServiceHandler: context provider, encode state factory and session bundle. */
class ServiceHandlerFactory(
    @JvmField val contextProvider: Any?,
    @JvmField val encodeStateFactory: EncodeStateFactory,
    @JvmField val sessionBundle: SessionBundle
)
