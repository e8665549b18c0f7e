package app.screens

/** Factory handed to the fragment tracker as its screen tag repository source. */
class ScreenRepositoryFactory
