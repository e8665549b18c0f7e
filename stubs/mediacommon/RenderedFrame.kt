// Stands in for media3's TrackGroup.
package mediacommon

open class RenderedFrame
