// Stand-in for a part of an unidentified serializer-client builder library (the writer).
package writer

class Writer(
    @JvmField val extra: Any?, @JvmField val identities: Any?, @JvmField val pending: Any?,
    @JvmField val options: Any?, @JvmField val encoding: Any?, @JvmField val entries: Any?
)
