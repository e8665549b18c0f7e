package sdk

/** Flags set from the settings response. */
object SessionFlags {
    /** The dashboard allows video but the user opted out of video recording on this device. */
    @JvmField
    @Volatile
    var dashOptedOut: Boolean = false
}
