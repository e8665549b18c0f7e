package app.session

/** A fresh store of the screen actions of one screen (ServiceFactory id 11). */
class ScreenActionStore
