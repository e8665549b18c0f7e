package app.session

/** Registers the fragment callbacks of an activity and reaches child fragment managers. */
typealias FragmentUtils = FragmentLifecycleTracker
