// Stands in for Firebase datatransport's TransportRegistrar component factories (the transport runtime is not in the build: no factory).
package com.google.firebase.datatransport;

import app.runtime.ContextInitializer;

public final class TransportRegistrar {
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
