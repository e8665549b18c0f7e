package app.session

/** The recorder flags of the app component (its screen-action settings). */
internal val AppComponent.recorderState: RecorderState get() = screenActionSettings

/** Recording is on between the start and the stop of the recorder. */
internal val RecorderState.isRecording: Boolean get() = started && !stopped
