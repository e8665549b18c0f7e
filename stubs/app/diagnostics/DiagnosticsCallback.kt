// Stand-in for androidx.profileinstaller ProfileInstaller.DiagnosticsCallback (diagnostic codes and install results).
package app.diagnostics

interface DiagnosticsCallback {
    fun logCompressed()
    fun onResult(resultCode: Int, throwable: Any?)
}
