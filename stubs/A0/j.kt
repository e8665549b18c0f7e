// Stand-in for media3 DASH RangedUri (obfuscated name), as the single-segment index returns it.
package A0

open class j
