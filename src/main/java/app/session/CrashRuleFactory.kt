package app.session

/** AppComponent hands it where SessionDataHelper parameters are taken (FragmentScreenTracker, SessionController2). */
typealias CrashRuleFactory = SessionDataHelper
