// Stand-in for a part of an unidentified serializer-client builder library (registry entries).
package registry

class Entries(@JvmField val items: List<Any?>)
