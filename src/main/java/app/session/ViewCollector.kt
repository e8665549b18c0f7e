package app.session

/** The screen tag registry AppComponent builds from the tag provider and the screenshot state. */
class ViewCollector(
    @JvmField val provider: Any,
    @JvmField val stateSource: Any
)
