package app.session

/** Sets up what recording needs before its first pipeline: the memory management of the bitmap pools. */
internal val RecordingInfraInitializer: () -> Any? get() = ServiceFactory.memoryManagementSetup
