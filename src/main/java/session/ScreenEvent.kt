package session

/** A screen to report; [report] tags the resolved screen name. */
class ScreenEvent(@JvmField val name: String) {
    companion object {
        @JvmStatic
        fun report(screenName: String) {
            app.session.ManagerHelper.tagScreen(screenName)
        }
    }
}
