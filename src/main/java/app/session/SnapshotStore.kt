package app.session

/** Snapshot store slot of AppComponent; nothing builds or reads it. */
class SnapshotStore
