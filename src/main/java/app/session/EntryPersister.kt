package app.session

/** Entry persister; [kind] selects its variant (AppComponent builds kind 0). */
class EntryPersister(@JvmField val kind: Int)
