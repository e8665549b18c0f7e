package app.session

/** The screen tag manager is the fragment screen tracker (same four parameters). */
typealias ScreenTagManager = FragmentScreenTracker
