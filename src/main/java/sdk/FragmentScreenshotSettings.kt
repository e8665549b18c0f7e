/*
 * One volatile flag, false by default, that can be read across threads.
 */
package sdk

/** Whether fragments are tagged as screens of their own ("isFragmentEnabled"). */
class FragmentScreenshotSettings {
    @JvmField
    @Volatile
    var fragmentScreenshotEnabled: Boolean = false
}
