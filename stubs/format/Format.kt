// Stand-in for a part of an unidentified serializer-client builder library (the built client).
package format

class Format(@JvmField val pipeline: Any?, @JvmField val writer: Any?, @JvmField val reader: Any?, @JvmField val schema: Any?)
