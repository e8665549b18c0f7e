package app.build

/** The app's build type from its debuggable flag and installer: ALPHA (debuggable), BETA, RELEASE (store). */
enum class BuildStage { ALPHA, BETA, RELEASE }
