package app.compose

/** Provider of the Compose roots of the view tree; built by reflection only when Compose is present. */
class ComposeRootsProviderImpl
