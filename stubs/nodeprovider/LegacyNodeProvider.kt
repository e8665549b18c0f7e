// Stands in for androidx.core's AccessibilityNodeProviderCompat pre-26 provider.
package nodeprovider

class LegacyNodeProvider(@JvmField val compat: Any?)
