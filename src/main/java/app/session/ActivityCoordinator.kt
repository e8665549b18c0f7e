package app.session

/** AppComponent builds the data sender with ScreenTaggingCoordinator's six parameters. */
internal typealias ActivityCoordinator = ScreenTaggingCoordinator
