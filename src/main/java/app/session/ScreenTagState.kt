package app.session

/** The screen tag manager's state: the fragment data associated with each tagged screen. */
class ScreenTagState {
    @JvmField var entries: MutableList<FragmentDataAssociation?>? = ArrayList()
}
