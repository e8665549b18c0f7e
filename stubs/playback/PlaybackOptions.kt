// Stand-in for an unidentified library's playback options type, taken by one constructor only.
package playback

interface PlaybackOptions
