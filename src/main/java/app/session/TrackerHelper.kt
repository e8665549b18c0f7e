package app.session

/** The activity picker of the screen tag manager. */
typealias TrackerHelper = ManagerHelper
