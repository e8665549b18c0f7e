package app.session

/** How an accepted tag changes the activity's fragment naming: a manual or automatic tag is added. */
internal sealed class AddEffect : RecordingHelper() {
    object MANUAL : AddEffect()
    object AUTOMATIC : AddEffect()
}

/** A fragment tag replaces the activity's fragment naming. */
internal sealed class ReplaceEffect : RecordingHelper() {
    object FRAGMENT : ReplaceEffect()
}

/** The tag processor applied the tag under its screenName: the first commit's SuccessResult2. */
internal typealias TagApplied = SuccessResult2
