package app.session

/** A place files are registered with while they wait for upload. */
internal interface FileSink
