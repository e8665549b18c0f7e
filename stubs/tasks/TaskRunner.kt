// Stands in for Firebase's ComponentFactory (creates an instance from the component container).
package tasks

import app.runtime.ContextInitializer

interface TaskRunner {
    fun create(initializer: ContextInitializer): Any?
}
