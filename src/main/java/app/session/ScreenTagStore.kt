package app.session

/** Store behind the screen tag repository (AppComponent.getScreenTagManager builds one per manager). */
class ScreenTagStore
