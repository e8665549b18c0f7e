// Stand-in for a lazy service builder.
package network

interface ServiceBuilder {
    fun build(): Service
    fun release()
}
