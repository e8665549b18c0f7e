package app.session

/** The form fields a request sends besides its key. */
internal class StartRequest(val payload: Map<String, String>)
