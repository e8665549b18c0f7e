// Stand-in for androidx.profileinstaller ProfileInstaller.DiagnosticsCallback (install results and the compressed-profile diagnostic).
package app.events

interface StatusCallback {
    fun onInstallResult(resultCode: Int, extra: Any?)
    fun onProfileCompressed()
}
