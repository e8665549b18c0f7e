package app.session

/** A no-argument callback run when session state is reset or checked. */
typealias LifecycleCheck = () -> Unit
