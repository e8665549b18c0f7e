// Stand-in for media3's SampleQueue as a TrackOutput.
package source

import androidx.media3.extractor.TrackOutput

interface SampleTrackOutput : TrackOutput
