// Stand-in for a library handle around one delegate (Play-services-maps UiSettings; androidx.core font request callback).
package settings

class SettingsHandle(@JvmField val kind: Int, @JvmField val target: Any?)
