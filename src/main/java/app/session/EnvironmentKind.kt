package app.session

/** The environment a verification context is built for, from the app's build type. */
enum class EnvironmentKind { PRODUCTION, STAGING, DEVELOPMENT, CUSTOM }
