package app.screenaction

/** A user action on a screen element, as the screen-action log text names it. */
class ScreenActionEvent(@JvmField val actionType: Int, @JvmField val targetName: String?)
