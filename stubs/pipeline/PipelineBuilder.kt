// Stand-in for a part of an unidentified serializer-client builder library (its pipeline builder).
package pipeline

class PipelineBuilder {
    @JvmField val listBuilder = entries.EntriesBuilder(0)
    @JvmField var primary: Any? = null
    @JvmField var factory: Any? = null
    @JvmField var options: Any? = null
    @JvmField var limits: Any? = null
    @JvmField var policy: Any? = null
    @JvmField var steps: Any? = null
}
