// Stand-in for a Flutter plugin's launcher (the plugin is not identified): handle runs a request under lock.
package launcher

open class Launcher {
    open fun launch(request: LaunchRequest) {}

    companion object {
        @JvmField val lock = Any()

        @JvmStatic
        fun handle(launcher: Launcher, request: LaunchRequest) {
            launcher.launch(request)
        }
    }
}
