// Stands in for media3's MediaPeriod.Callback (continue-loading member as the merged class names it).
package mediasource

interface PlatformMessageHandler {
    fun onLoadRequested(event: NodeEvent)
}
