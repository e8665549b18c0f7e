package app.session

/** Told when a session start goes ahead. */
interface StartCallback
