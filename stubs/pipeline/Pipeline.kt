// Stand-in for a part of an unidentified serializer-client builder library (the built pipeline).
package pipeline

class Pipeline(
    @JvmField val primary: Any?, @JvmField val factory: Any?, @JvmField val options: Any?, @JvmField val limits: Any?,
    @JvmField val policy: Any?, @JvmField val steps: Any?, @JvmField val entries: Any?
)
