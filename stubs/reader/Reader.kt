// Stand-in for a part of an unidentified serializer-client builder library (the reader).
package reader

class Reader(@JvmField val options: Any?, @JvmField val limits: Any?, @JvmField val steps: Any?, @JvmField val entries: Any?)
