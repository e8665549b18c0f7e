// Stand-in for androidx.window.core.Version (major.minor.patch).
package version

class VersionNumber(@JvmField val major: Int, @JvmField val minor: Int, @JvmField val patch: Int)
