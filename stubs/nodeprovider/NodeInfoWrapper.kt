// Stands in for androidx.core's AccessibilityNodeInfoCompat wrapper.
package nodeprovider

class NodeInfoWrapper(@JvmField val info: Any?)
