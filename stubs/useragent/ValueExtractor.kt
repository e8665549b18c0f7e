// Stand-in for Firebase's LibraryVersionComponent.VersionExtractor (kind picks the platform value).
package useragent

class ValueExtractor(@JvmField val kind: Int)
