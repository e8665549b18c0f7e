package app.session

/** The registry of files waiting for upload, under the name the upload settings code uses. */
internal typealias UploadStateTracker = FileRegistry
