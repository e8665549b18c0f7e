// Stands in for androidx.core's AccessibilityNodeProviderCompat API 26 provider.
package nodeprovider

class ModernNodeProvider(@JvmField val compat: Any?)
