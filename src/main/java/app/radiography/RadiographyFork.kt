package app.radiography

/** Reader of the Compose view tree for screen actions; built by reflection only when Compose is present. */
class RadiographyFork
