// Stands in for media3's SequenceableLoader.
package mediasource

interface NodeEvent
