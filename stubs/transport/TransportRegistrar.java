// Stands in for firebase-datatransport's TransportRegistrar component factories (its private lambdas a, b, c); nothing calls InitTask.create, so they make no transport factory.
package transport;

import app.runtime.ContextInitializer;

public final class TransportRegistrar {
    /**
     * Each factory gives null here, while firebase-datatransport's lambdas return a
     * TransportFactory from TransportRuntime.
     */
    public static Object a(ContextInitializer container) {
        return null;
    }

    public static Object b(ContextInitializer container) {
        return null;
    }

    public static Object c(ContextInitializer container) {
        return null;
    }
}
