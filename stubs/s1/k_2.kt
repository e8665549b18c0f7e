// Stand-in for media3's SubtitleParser.OutputOptions.
package s1

class k_2
